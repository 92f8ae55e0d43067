/*
 * Shows the card loss-report screen. The header back button and the "确定" confirm button both only
 * finish the activity; this class sends nothing and keeps no state.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

/**
 * Description：卡挂失
 */
public class CardReportLossActivity extends BaseActivity {

	private ImageView btnBack;
	private TextView finishButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_report_loss);
		((TextView) findViewById(R.id.header_white_title)).setText(R.string.card_reprot_loss);
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finishButton = (TextView) findViewById(R.id.header_white_right_txt);
		finishButton.setText("确定");
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setOnClickListener(new View.OnClickListener() {   //卡挂失确定

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
