/*
 * Shows the result screen for an invite, reusing the cancel-result layout under an invite title.
 * It starts in the success state with an animated hook icon. The confirm button and the header
 * back button both just finish the activity. showSuccess and showFail switch between the hook icon
 * and the failure image, so only one of them is visible.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.view.HookIcon;

public class InviteResultActivity extends BaseActivity {

	HookIcon mHookIcon;
	ImageView ivFaild;
	TextView tvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_result);
		TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
		tvTitle.setText(getString(R.string.string_invite));
		mHookIcon = (HookIcon) findViewById(R.id.hookIcon);
		ivFaild = (ImageView) findViewById(R.id.pay_result_faild);
		tvResult = (TextView) findViewById(R.id.pay_result_text);
		showSuccess(getString(R.string.string_invite_car));

		//确定按钮
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteResultActivity.this.finish();
			}
		});
		//顶部返回按钮
		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteResultActivity.this.finish();
			}
		});
	}

	/**
	 * Shows the hook icon and hides the failure image before the animation starts, so the two
	 * result graphics never appear together.
	 */
	public void showSuccess(String strmsg) {
		mHookIcon.setVisibility(View.VISIBLE);
		ivFaild.setVisibility(View.GONE);
		tvResult.setText(strmsg);
		mHookIcon.startAnim();
	}

	/**
	 * The reverse of showSuccess, with no animation; the hook icon is hidden rather than stopped.
	 */
	public void showFail(String strmsg) {
		ivFaild.setVisibility(View.VISIBLE);
		mHookIcon.setVisibility(View.GONE);
		tvResult.setText(strmsg);
	}
}
