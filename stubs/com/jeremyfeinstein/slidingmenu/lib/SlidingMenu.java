// Stand-in for com.jeremyfeinstein.slidingmenu:library (not served by any registry): a left menu behind the activity content, which slides aside to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean showing;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private Drawable shadow;
    private float downX = -1;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(above, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        behind.setVisibility(INVISIBLE);
    }

    /** Only LEFT is supported. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setShadowWidthRes(int res) {
        shadowWidth = getResources().getDimensionPixelSize(res);
    }

    public void setShadowDrawable(int res) {
        shadow = ContextCompat.getDrawable(getContext(), res);
    }

    public void setBehindOffsetRes(int res) {
        ((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(res);
        behind.requestLayout();
    }

    /** The menu does not fade. */
    public void setFadeEnabled(boolean enabled) {
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle(boolean animate) {
        showing = !showing;
        float target = showing ? menuWidth() : 0;
        above.animate().cancel();
        if (showing) behind.setVisibility(VISIBLE);
        if (!animate) {
            above.setTranslationX(target);
            if (!showing) behind.setVisibility(INVISIBLE);
            invalidate();
            return;
        }
        above.animate().translationX(target).setDuration(250)
                .setUpdateListener(animation -> invalidate())
                .withEndAction(() -> {
                    if (!showing) behind.setVisibility(INVISIBLE);
                });
    }

    private int menuWidth() {
        return getWidth() - ((LayoutParams) behind.getLayoutParams()).rightMargin;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (showing) above.setTranslationX(menuWidth());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int edge = (int) above.getX();
        if (shadow != null && edge > 0) {
            shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        // While the menu is open, a gesture that starts on the visible strip of content is taken,
        // and its release closes the menu; the content cannot be dragged shut as in the real
        // library.
        if (showing) return downX >= above.getTranslationX();
        float margin = 32 * getResources().getDisplayMetrics().density;
        // Only a rightward swipe starting within 32 dp of the left edge opens the menu, and it
        // then plays the whole toggle animation; in the real library the content follows the
        // finger, and its full-screen touch mode has no counterpart here.
        if (touchModeAbove == TOUCHMODE_MARGIN && ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX >= 0 && downX < margin
                && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            downX = -1;
            toggle(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && showing && downX >= above.getTranslationX()) toggle(true);
        return true;
    }
}
