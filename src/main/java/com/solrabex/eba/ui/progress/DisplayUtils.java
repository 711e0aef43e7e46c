/*
 * Converts dp to pixels through the display metrics; the int cast truncates, so 2.6 px becomes 2.
 */
package com.solrabex.eba.ui.progress;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {
    public static int dpToPx(Resources res, int dp) {
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
        return (int) px;
    }
}
