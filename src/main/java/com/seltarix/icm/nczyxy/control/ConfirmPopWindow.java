/*
 * Shows a bottom confirmation popup with a note, a cancel area and a confirm area, built from an
 * inflated layout. Cancel only dismisses. Confirm dismisses and then forwards the click to the
 * caller's listener, and releasing a touch above the menu panel also dismisses. setConfirmNote can
 * change the note text after construction.
 */
package com.seltarix.icm.nczyxy.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

public class ConfirmPopWindow extends PopupWindow {

	private View mMenuView;
	private TextView tv_note;
	private RelativeLayout rl_cancel;
	private LinearLayout ll_confirm;

	public ConfirmPopWindow(Activity context, final View.OnClickListener itemsOnClick,
			String note) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_window_confirm_menu, null);

		tv_note = (TextView) mMenuView.findViewById(R.id.tv_confirm_note);
		tv_note.setText(note);
		rl_cancel = (RelativeLayout) mMenuView.findViewById(R.id.rl_cancel);
		rl_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		ll_confirm = (LinearLayout) mMenuView.findViewById(R.id.ll_confirm);
		ll_confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismisses before calling the listener, so the listener runs with the popup
				// already closed and receives the confirm view as its argument.
				dismiss();
				itemsOnClick.onClick(v);
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key input, so the Back key reaches it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Translucent black backdrop (alpha 0xB0) behind the full-width menu panel.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);

		// Dismiss when the touch ends above the menu
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Panel top in mMenuView coordinates, the same space as event.getY() here. For
				// example, with the top at 400, a release at y 250 dismisses and a release at 500
				// does not.
				int height = mMenuView.findViewById(R.id.pop_confirm_menu)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consumes every touch that reaches the root view, whether or not it dismisses.
				return true;
			}
		});

	}

	public void setConfirmNote(String note) {
		tv_note.setText(note);
	}

}
