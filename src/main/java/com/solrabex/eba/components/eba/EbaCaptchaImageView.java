/*
 * Builds a six-character code from a chosen character set and draws it into a 360 by 120 bitmap
 * that the view displays, with optional coloured dots over it. Each call to regenerate replaces
 * both the stored code and the image together. The constructor and both setters call regenerate,
 * so after any setter the code changes and callers must read getCaptchaCode again.
 */
package com.solrabex.eba.components.eba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Shows a random code drawn into a bitmap. Type 1 uses digits, 2 letters and 3 both.
 */
public class EbaCaptchaImageView extends AppCompatImageView {

    private static final String DIGITS = "23456789";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int LENGTH = 6;
    private static final int WIDTH = 360;
    private static final int HEIGHT = 120;

    private final Random random = new SecureRandom();
    private int captchaType = 3;
    private boolean dotNeeded;
    private String captchaCode;

    public EbaCaptchaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        regenerate();
    }

    public void setCaptchaType(int captchaType) {
        this.captchaType = captchaType;
        regenerate();
    }

    public void setIsDotNeeded(boolean dotNeeded) {
        this.dotNeeded = dotNeeded;
        regenerate();
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public void regenerate() {
        // Any type other than 1 or 2, including the default 3, uses both sets.
        String chars = captchaType == 1 ? DIGITS : captchaType == 2 ? LETTERS : DIGITS + LETTERS;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        captchaCode = code.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(240, 240, 240));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.55f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Splits the width into LENGTH + 1 slots of about 51.4 pixels each, so the six glyphs
        // start at about 25.7, 77.1, and so on up to about 282.9.
        float step = (float) WIDTH / (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            // Each channel stays below 120, so every glyph is dark against the light grey
            // background of 240.
            paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            float x = step * (i + 0.5f);
            // The baseline is 66 plus 0 to 23 pixels, so it lies between 66 and 89 and the glyph's
            // height (text size 66) stays inside the 120-pixel image.
            float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 5);
            // Save and restore keep each random tilt of -20 to 19 degrees around the glyph's own
            // point from carrying over to the next glyph.
            canvas.save();
            canvas.rotate(random.nextInt(40) - 20, x, y);
            canvas.drawText(String.valueOf(captchaCode.charAt(i)), x, y, paint);
            canvas.restore();
        }

        if (dotNeeded) {
            // 150 dots of random colour with radius 1.5, 2.5 or 3.5 are drawn over the text,
            // reusing the same paint.
            for (int i = 0; i < 150; i++) {
                paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
                canvas.drawCircle(random.nextInt(WIDTH), random.nextInt(HEIGHT), 1.5f + random.nextInt(3), paint);
            }
        }

        setImageBitmap(bitmap);
    }
}
