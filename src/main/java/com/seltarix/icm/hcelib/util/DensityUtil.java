/*
 * Converts density-independent sizes to pixels and reads the screen width, both from the context's
 * current display metrics.
 */
package com.seltarix.icm.hcelib.util;

import android.content.Context;

/** Screen sizes and dp to px. */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthNew(Context context) {
        return getScreenWidth(context);
    }
}
