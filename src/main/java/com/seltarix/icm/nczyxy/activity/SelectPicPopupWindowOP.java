/*
 * Dialog-styled activity whose three buttons report a choice back to the caller. The "type" extra
 * is "1", "2" or "3" for btn_banding, btn_del and btn_cancel, and it is returned with RESULT_OK. A
 * touch that reaches onTouchEvent finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.seltarix.icm.nczyxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seltarix.icm.nczyxy.R;

public class SelectPicPopupWindowOP extends Activity implements View.OnClickListener {

	private Button btn_banding, btn_del, btn_cancel;

	private String type;

	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		btn_banding = (Button) findViewById(R.id.btn_banding);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		// 拦截弹出框内部的点击，避免触发外部关闭
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		btn_cancel.setOnClickListener(this);
		btn_banding.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	/**
	 * Touches inside pop_layout are taken by its empty click listener, and the buttons take their
	 * own, so only touches elsewhere in the window arrive here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_banding:
			type = "1";
			break;
		case R.id.btn_del:
			type = "2";
			break;
		case R.id.btn_cancel:
			type = "3";
			break;
		// An unknown id leaves type unchanged, which is null on the first click, yet still returns
		// RESULT_OK.
		default:
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
		SelectPicPopupWindowOP.this.finish();
	}
}
