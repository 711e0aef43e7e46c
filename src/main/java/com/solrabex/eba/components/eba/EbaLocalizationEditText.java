/*
 * EditText whose hint is looked up through LanguageManager from a message id and a default value
 * declared as XML attributes.
 */
package com.solrabex.eba.components.eba;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.solrabex.eba.StyleableIds;
import com.solrabex.eba.api.LanguageManager;

public class EbaLocalizationEditText extends AppCompatEditText {

    public EbaLocalizationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    /**
     * Indexes 0 and 1 of StyleableIds.firstIds hold the message id and the default. With no id,
     * the XML hint stays. In edit mode (layout preview), the default is shown untranslated.
     */
    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, StyleableIds.firstIds, defStyleAttr, 0);

        String messageId = a.getString(0);
        String defaultMessage = a.getString(1);

        a.recycle();

        if (messageId != null) {
            if (this.isInEditMode()) {
                setHint(defaultMessage);
            } else {
                setLocalizedHint(messageId, defaultMessage);
            }
        }
    }

    public void setLocalizedHint(String messageId, String defaultValue) {
        this.setHint(LanguageManager.getInstance().translate(messageId, defaultValue));
    }
}
