package com.solrabex.eba.components.eba;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solrabex.eba.StyleableIds;
import com.solrabex.eba.ui.progress.BaseViewPager;

public class EbaViewPager extends BaseViewPager {

    /**
     * Read once from index 0 of secondIds and defaults to true. When false, touches are
     * neither intercepted nor consumed, so pages change only from code.
     */
    private final boolean touchEnabled;

    public EbaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.secondIds);
        try {
            touchEnabled = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.touchEnabled && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.touchEnabled && super.onTouchEvent(event);

    }
}
