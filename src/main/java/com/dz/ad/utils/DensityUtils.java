/*
 * Converts dp to pixels with the display density.
 */
package com.dz.ad.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to px, rounded: 20dp at density 3 is 60px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values.
        return (int) (dpValue * scale + 0.5f);
    }
}
