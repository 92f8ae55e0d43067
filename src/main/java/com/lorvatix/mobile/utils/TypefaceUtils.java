/*
 * Measures text drawn with a given Paint: the pixel height of the glyph "M", used as a reference
 * for vertical centring, and a string's advance width.
 */
package com.lorvatix.mobile.utils;

import android.graphics.Paint;
import android.graphics.Rect;

public class TypefaceUtils {

	/**
	 * 参考字符 "M" 的高度，用于文字垂直居中
	 */
	public static float getReferenceCharHeight(Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds("M", 0, 1, bounds);
		return bounds.height();
	}

	public static float getStringWidth(String string, Paint paint) {
		return paint.measureText(string);
	}
}
