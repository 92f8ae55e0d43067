/*
 * Shows the details of one utilities record passed in through the intent. onCreate tints the
 * status bar on KitKat and newer, sets up the header and back button, and reads the serialized
 * record from the "bundle" extra. init then fills the text views from that record.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.resp.UtilitiesInfo;
import com.seltarix.icm.nczyxy.util.StringUtil;

/**
 * 公共资源交易界面 详细信息
 */
public class UtilitiesDetailActivity extends BaseActivity {

	private UtilitiesInfo utilitiesInfo;
	private ImageView btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_utilities_detail);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);// 通知栏所需颜色
		}
		TextView tv_title = (TextView) findViewById(R.id.header_white_title);
		tv_title.setText(R.string.string_payment_detail);
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		// The record must arrive as a serializable under the key "UtilitiesInfo" inside the
		// "bundle" extra. init reads the field set here, so this step has to come before init.
		Bundle databundle = this.getIntent().getBundleExtra("bundle");
		utilitiesInfo = (UtilitiesInfo) databundle
				.getSerializable("UtilitiesInfo");

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen only when a child started with request code 1001 returns result code
		// 1005.
		if (requestCode == 1001
				&& resultCode == 1005) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_type = (TextView) findViewById(R.id.tv_type);
		TextView tv_amount = (TextView) findViewById(R.id.tv_amount);
		TextView tv_validity = (TextView) findViewById(R.id.tv_validity);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);

		// Area, building and room names go into the views whose ids read title, type and amount.
		// The transaction amount is converted from fen to yuan and formatted through the
		// lable_coin string.
		tv_title.setText(utilitiesInfo.getAREANAME());
		tv_type.setText(utilitiesInfo.getBUILDNAME());
		tv_amount.setText(utilitiesInfo.getROOMNAME());
		tv_content.setText(getString(R.string.lable_coin,
				StringUtil.fenToYuan(utilitiesInfo.getTRANAMT())));

	}

}
