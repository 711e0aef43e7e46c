// Stand-in for com.marshalchen:ultimaterecyclerview (not served by any registry): the round "add" button.
package com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AddFloatingActionButton extends ImageButton {
    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) setImageResource(android.R.drawable.ic_input_add);
    }
}
