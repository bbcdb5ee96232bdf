/*
 * Turns dp and sp sizes into pixels from the context's display density.
 */
package com.android.security;

import android.content.Context;

public class DisplayUtil {

    /**
     * Whole pixels for a dp value, rounded to nearest.
     */
    public static int dp(Context context, float dp) {
        // The 0.5 rounds positive values: 1.5dp at density 3 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, int dip) {
        return dp(context, dip);
    }

    public static float sp(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
