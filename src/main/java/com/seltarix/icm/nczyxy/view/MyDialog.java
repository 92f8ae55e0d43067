/*
 * Dialog that shows a given layout view with the given theme style and sizes its window to four
 * fifths of the screen width, centred.
 */
package com.seltarix.icm.nczyxy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.seltarix.icm.hcelib.util.DensityUtil;

/**
 * 自定义dialog
 */
public class MyDialog extends Dialog {
	/**
	 * 自定义dialog的高度
	 */
	private static int default_height = 120;
	/**
	 * 自定义dialog的宽度
	 */
	private static int default_width = 160;

	public MyDialog(Context context, View layout, int style) {
		this(context, default_width, default_height, layout, style);
	}

	// width、height 未使用，宽度固定为屏幕宽度的4/5，居中显示
	public MyDialog(Context context, int width, int height, View layout,
			int style) {
		super(context, style);  
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Divides before multiplying in integer arithmetic, so a screen width of 1083 gives 1083/5
		// = 216, then 216*4 = 864 pixels.
		wl.width = DensityUtil.getScreenWidthNew(context)/5*4;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}

}
