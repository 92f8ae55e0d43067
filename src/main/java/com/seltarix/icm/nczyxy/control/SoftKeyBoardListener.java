/*
 * Watches every layout of the activity's decor view and compares the window's visible height with
 * the height seen at the previous layout. A drop of more than 200 px is reported as the keyboard
 * showing, a rise of more than 200 px as it hiding, with the change as the height.
 */
package com.seltarix.icm.nczyxy.control;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from the height of the window's visible part.
 */
public class SoftKeyBoardListener {

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}

	private int visibleHeight;

	public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
		final View root = activity.getWindow().getDecorView();
		final SoftKeyBoardListener state = new SoftKeyBoardListener();
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int height = r.height();
				// The first layout only records a height, since visibleHeight is still 0 then.
				if (state.visibleHeight != 0 && state.visibleHeight - height > 200) {
					listener.keyBoardShow(state.visibleHeight - height);
				} else if (state.visibleHeight != 0 && height - state.visibleHeight > 200) {
					listener.keyBoardHide(height - state.visibleHeight);
				}
				state.visibleHeight = height;
			}
		});
	}
}
