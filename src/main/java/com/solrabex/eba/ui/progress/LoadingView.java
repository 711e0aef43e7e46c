/*
 * Draws a stroked rectangle inset 5 dp over its children and fades it out once start() is called.
 * frameTicker reschedules itself and updates outlineAlpha from the elapsed time, and dispatchDraw
 * reads that field on every redraw. After 500 ms the alpha is set to 0 and the view stops; calling
 * start() again restarts from full opacity.
 */
package com.solrabex.eba.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.solrabex.eba.R;

public class LoadingView extends FrameLayout implements Animatable {

    /**
     * Cubic ease-out, (x-1)^3+1, mapping 0 to 0 and 1 to 1. Because x runs from 1 down to 0, the
     * outline fades slowly at first and fast at the end. For example, at 250 ms x is 0.5 and alpha
     * is 0.875, about 223 of 255.
     */
    private final Interpolator interpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            input -= 1.0f;
            return input * input * input + 1.0f;
        }
    };

    private boolean running = false;
    private float outlineAlpha = 1;
    private long startTime;
    private Paint paint;

    public LoadingView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeWidth(DisplayUtils.dpToPx(getResources(), 2));
        paint.setColor(getResources().getColor(R.color.holo_blue));
        paint.setStyle(Paint.Style.STROKE);

        int padding = DisplayUtils.dpToPx(getResources(), 10);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the outline sits on top of them.
        super.dispatchDraw(canvas);

        int offset = DisplayUtils.dpToPx(getResources(), 5);

        if (paint.getColor() != ProgressColors.outlineColor) {
            paint.setColor(ProgressColors.outlineColor);
        }

        // Must follow setColor, because setColor also replaces the paint's alpha.
        paint.setAlpha((int) (255 * outlineAlpha));

        Rect rect = new Rect(offset, offset, getMeasuredWidth() - offset, getMeasuredHeight() - offset);
        canvas.drawRect(rect, paint);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * No redraw is requested; the value shows on the next draw and is overwritten while the fade
     * runs.
     */
    public void setOutlineAlpha(float outlineAlpha) {
        this.outlineAlpha = outlineAlpha;
    }

    @Override
    public void start() {
        if (running) return;

        running = true;
        startTime = now();
        post(frameTicker);
    }

    @Override
    public void stop() {
        if (!running) return;

        running = false;
    }

    // Fades the outline out over 500 ms, redrawing about every 16 ms.
    private final Runnable frameTicker = new Runnable() {
        @Override
        public void run() {

            final long normalizedTime = now() - startTime;

            if (normalizedTime >= 500) {
                outlineAlpha = 0;
                invalidate();
                stop();
                return;
            }

            outlineAlpha = interpolator.getInterpolation(1 - (normalizedTime / 500f));

            invalidate();

            postDelayed(frameTicker, 16);
        }
    };

    private long now() {
        return AnimationUtils.currentAnimationTimeMillis();
    }

}
