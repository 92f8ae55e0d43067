/*
 * Shows a cloud card's number, balance and state when the screen opens. The number comes from the
 * cardInfo extra, while the balance and state are read live from the phone's e-purse through
 * ReadHceCardOperatorImpl. If either read fails, a toast appears and the screen closes before any
 * field is filled. A state of "00" shows the lable_cust text, and any other state shows lable_xk.
 */
package com.seltarix.icm.hcelib.hce.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.util.ToastUtil;

/**
 * The read of a cloud card (from CardChoiceActivity, extra "cardInfo"): its number, and the balance
 * and state that the phone's e-purse holds.
 */
public class HceCardReadResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hce_card_read_result);
		((TextView) findViewById(R.id.header_white_title)).setText(R.string.lable_card_read_detial);
		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		CardInfo cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
		ReadHceCardOperatorImpl card = new ReadHceCardOperatorImpl(this);
		// The operator ignores its csn argument, so null is passed for both reads.
		float balance = card.getBlanceResult(null);
		String state = card.getStateResult(null);
		// The operator answers -1 for a balance and null for a state when the e-purse read fails,
		// so either result means there is no usable read.
		if (balance < 0 || state == null) {
			ToastUtil.showToast(this, R.string.hce_read_failed);
			finish();
			// The early return stops the screen from filling fields with failed values after
			// finish has been called.
			return;
		}
		((TextView) findViewById(R.id.tv_hce_card_no)).setText(getString(R.string.hce_card_no, cardInfo.getCARDNO()));
		((TextView) findViewById(R.id.tv_hce_balance)).setText(getString(R.string.hce_balance, balance));
		((TextView) findViewById(R.id.tv_hce_state)).setText(getString(R.string.hce_state,
				getString("00".equals(state) ? R.string.lable_cust : R.string.lable_xk)));
	}
}
