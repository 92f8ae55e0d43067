/*
 * Converts dp and sp to pixels and reads the screen size from the context's display metrics.
 */
package com.lorvatix.mobile.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

	public static int dpToPx(Context context, float dp) {
		// Rounded to the nearest int, while spToPx returns an unrounded float for text sizes.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static float spToPx(Context context, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
