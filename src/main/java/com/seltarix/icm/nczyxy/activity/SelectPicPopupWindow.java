/*
 * Builds a full-width popup listing four option rows. Each row is shown and wired to the caller's
 * click listener only when its flag is true, and is set to GONE otherwise. The bank card row's
 * label depends on the given card's type. The close icon dismisses the popup, and so does a touch
 * released above the options panel, over the translucent backdrop.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;

/**
 * 自定义PopWindow类
 */

@SuppressLint("InflateParams") public class SelectPicPopupWindow extends PopupWindow {

	private ImageView closeButton;
	Button btn_gotopay;
	private View mMenuView;
	/**
	 * 在线充值
	 */
	private RelativeLayout rl_online;
	/**
	 * 支付宝账户充值
	 */
	private RelativeLayout rl_alipay;

	/**
	 * 银行卡充值
	 */
	private RelativeLayout rl_bank_card;
	/**
	 * 微信充值
	 */
	private RelativeLayout rl_weixinpay;
	
	
	/**
	 * Label inside the bank card row; the constructor sets its text from the card type.
	 */
	private TextView  btn_pick_photo;

	/**
	 * myCardInfo is read only when view_bank_card is true. All visible rows share itemsOnClick, so
	 * the caller tells them apart by view id.
	 */
	public SelectPicPopupWindow(Activity context, CardInfo myCardInfo,
								boolean view_online, boolean view_bank_card, boolean view_alipay,boolean view_weixinpay, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_popwindow, null);
		rl_online = (RelativeLayout) mMenuView.findViewById(R.id.rl_online);

		rl_alipay = (RelativeLayout) mMenuView.findViewById(R.id.rl_alipay);
		rl_bank_card = (RelativeLayout) mMenuView
				.findViewById(R.id.rl_bank_card);

		rl_weixinpay = (RelativeLayout) mMenuView
				.findViewById(R.id.rl_weixinpay);
		btn_pick_photo = (TextView) mMenuView.findViewById(R.id.btn_pick_photo);
		
		closeButton = (ImageView) mMenuView.findViewById(R.id.close_popw);
		// 取消按钮
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		if (view_online) {
			rl_online.setVisibility(View.VISIBLE);
			rl_online.setOnClickListener(itemsOnClick);
		} else {
			rl_online.setVisibility(View.GONE);
		}
		
		if (view_alipay) {
			rl_alipay.setVisibility(View.VISIBLE);
			rl_alipay.setOnClickListener(itemsOnClick);
		} else {
			rl_alipay.setVisibility(View.GONE);
		}

		if (view_bank_card) {
			// A CARDTYPE of "1" uses the lable_construct string; any other type, including null,
			// shows the fixed text "VBANK".
			if("1".equals(myCardInfo.getCARDTYPE())){
				btn_pick_photo.setText(context.getResources().getString(R.string.lable_construct));
			}else{
				btn_pick_photo.setText("VBANK");
			}
			rl_bank_card.setVisibility(View.VISIBLE);
			rl_bank_card.setOnClickListener(itemsOnClick);
		} else {
			rl_bank_card.setVisibility(View.GONE);
		}
		
		if (view_weixinpay) {
			rl_weixinpay.setVisibility(View.VISIBLE);
			rl_weixinpay.setOnClickListener(itemsOnClick);
		} else {
			rl_weixinpay.setVisibility(View.GONE);
		}

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// Dismissal happens only on ACTION_UP with the touch's y, in mMenuView's
				// coordinates, above the top of pop_layout. For example, with the panel's top at
				// 400, a release at y 150 closes the popup and one at 500 does not. Returning true
				// consumes every event that reaches this listener.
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

}
