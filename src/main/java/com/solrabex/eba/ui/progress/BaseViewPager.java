/*
 * A ViewPager subclass that adds no behaviour; both constructors only pass their arguments on.
 */
package com.solrabex.eba.ui.progress;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
