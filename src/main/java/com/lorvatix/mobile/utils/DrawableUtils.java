/*
 * Builds Android drawables for keyboard buttons: plain color fills, a rounded color fill, a
 * pressed/normal selector, and bitmaps decoded from Base64 text. The sized Base64 path decodes the
 * same bytes twice. The first pass reads only the bounds, so calculateInSampleSize can use
 * outWidth and outHeight, and the second pass decodes with the chosen sample size. Every method is
 * static; the only state is the Paint held by each rounded drawable.
 */
package com.lorvatix.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.util.StateSet;

public class DrawableUtils {
	/**
	 * 根据单一颜色创建按钮图标
	 * 
	 * @param color
	 * @return
	 */
	public static Drawable makeColorDrawable(int color) {
		Drawable drawable = new ColorDrawable(color);
		return drawable;
	}

	/**
	 * 根据单一颜色创建圆角矩形图标
	 * 
	 * @param color
	 * @param diameter
	 * @return
	 */
	public static Drawable makeShapeDrawable(int color, int diameter) {

		// Corners are drawn by KeyColorDrawable with a fixed 16-pixel radius.
		Drawable drawable = new KeyColorDrawable(color);
		return drawable;
	}

	/**
	 * 根据按下的状态和抬起状态的图标创建选择器类型图标
	 * 
	 * @param pressedDrawable
	 * @param normalDrawable
	 * @return
	 */
	public static Drawable makeSelectorDrawable(Drawable pressedDrawable, Drawable normalDrawable) {

		StateListDrawable result = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the pressed entry must come
		// before the wildcard; in the other order the normal drawable would also win while
		// pressed.
		result.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		result.addState(StateSet.WILD_CARD, normalDrawable);
		return result;
	}

	/**
	 * Keeps ColorDrawable's color but replaces its plain fill with an anti-aliased rounded
	 * rectangle, so the corners outside the arcs stay transparent.
	 */
	static class KeyColorDrawable extends ColorDrawable {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public KeyColorDrawable(int color) {
			super(color);
			mPaint.setColor(color);
		}

		@Override
		public void draw(Canvas canvas) {
			RectF rectf = new RectF(getBounds());
			canvas.drawRoundRect(rectf, 16.0F, 16.0F, mPaint);
		}

	}

	/**
	 * get drawablefrombase64data
	 * 
	 * @param base64Data
	 * @return
	 */
	public static Drawable getDrawablefromBase64Data(String base64Data) {
		return new BitmapDrawable(getBitmapfromBase64Data(base64Data));
	}
	public static Bitmap getBitmapfromBase64Data(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Drawable getDrawablefromBase64Data(String base64Data,
			int width, int height) {
		return new BitmapDrawable(getBitmapfromBase64Data(base64Data,width,height));
	}
	public static Bitmap getBitmapfromBase64Data(String base64Data,
			int width, int height) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeByteArray returns null and only fills outWidth and
		// outHeight, so this pass allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// 设置图片显示的大小
		options.inSampleSize = calculateInSampleSize(options, width, height);
		// 必须设置为false，不然图片bitmap永远为null
		options.inJustDecodeBounds = false;		
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);		
	}
	
private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The divisor stays 1 when the source fits the request; otherwise it is rounded up, to a
		// power of two when 8 or less and to a multiple of 8 above that. A 1200x800 source with a
		// 300x300 request takes the wider branch: round(800/300) = 3, which rounds up to 4. A
		// 2000x4000 source with 200x200 gives round(2000/200) = 10, which rounds up to 16.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = height;
			final int widthRatio = width;
			if (widthRatio > heightRatio) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		int roundedSize;
		if (inSampleSize <= 8) {
			roundedSize = 1; // 此数代表拿原始图片的1/n，如4，则把原始图片的长宽都变为原始的1/4
			// 取不小于采样率的2的幂
			while (roundedSize < inSampleSize) {
				roundedSize <<= 1;
			}
		} else {
			// 向上取整到8的倍数
			roundedSize = (inSampleSize + 7) / 8 * 8;
		}
		return roundedSize;
	}
}
