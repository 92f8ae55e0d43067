/*
 * Bottom popup menu with two items, plus a third area that only dismisses, built from an inflated
 * three-item layout. Both items share one caller listener, which can tell them apart by the
 * clicked view's id. The popup stays open after an item click unless that listener dismisses it.
 * Item texts default to string resources and can be replaced through the four-argument constructor
 * or through setText1 and setText2.
 */
package com.seltarix.icm.nczyxy.control;

import android.annotation.SuppressLint;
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

public class OrgMgrPopWindow extends PopupWindow {

	private View mMenuView;
	private TextView tv_menu1;
	private TextView tv_menu2;
	private RelativeLayout rl_menu3;
	private LinearLayout ll_menu1;
	private LinearLayout ll_menu2;
	@SuppressLint("InflateParams")
	public OrgMgrPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_window_three_item_menu, null);

		tv_menu1 = (TextView) mMenuView.findViewById(R.id.tv_menu1);
		tv_menu1.setText(context.getResources().getString(R.string.string_set_jigou));
		tv_menu2 = (TextView) mMenuView.findViewById(R.id.tv_menu2);
		tv_menu2.setText(context.getResources().getString(R.string.string_delete_jigou));
		rl_menu3 = (RelativeLayout) mMenuView.findViewById(R.id.rl_menu3);
		rl_menu3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		ll_menu1 = (LinearLayout) mMenuView.findViewById(R.id.ll_menu1);
		ll_menu2 = (LinearLayout) mMenuView.findViewById(R.id.ll_menu2);
		
		// Both item rows get the same listener, which receives ll_menu1 or ll_menu2 as the view.
		// The popup does not dismiss itself on these clicks.
		ll_menu1.setOnClickListener(itemsOnClick);
		ll_menu2.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Translucent black backdrop (alpha 0xB0) behind the full-width panel.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch ends above the menu
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Panel top in mMenuView coordinates. Only a release above it dismisses, and every
				// touch on the root is consumed.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@SuppressLint("InflateParams")
	public OrgMgrPopWindow(Activity context, View.OnClickListener itemsOnClick, String str1, String str2) {
		// Runs the two-argument constructor first so the text views exist, then overwrites their
		// resource texts.
		this(context, itemsOnClick);
		tv_menu1.setText(str1);
		tv_menu2.setText(str2);
	}
	
	public void setText1(CharSequence s){
		// s must not be null, since equals is called on it. When it matches the literal, the first
		// label is hidden but still receives the text. A later call with other text does not make
		// it visible again.
		if (s.equals("开通手环"))
			tv_menu1.setVisibility(View.GONE);
		tv_menu1.setText(s);
	}
	public void setText2(CharSequence s){
		tv_menu2.setText(s);
	}

}
