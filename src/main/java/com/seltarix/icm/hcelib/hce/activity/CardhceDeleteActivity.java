/*
 * Cancels the phone's cloud card as soon as the screen opens. It builds a cancel request from the
 * account ID, the stored cloud number, the library and org IDs and the Base64-encoded password
 * extra, then sends it while a progress dialog is showing. On success the local card data is
 * cleared; either outcome goes through done, which shows the result screen and closes this one.
 */
package com.seltarix.icm.hcelib.hce.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.hceCardDeleteRequest;
import com.seltarix.icm.hcelib.hce.users.HceCardDeleteASK;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.activity.OperationResultActivity;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;

/**
 * Deletes the cloud card (from CardChoiceActivity after the consume password, extras "password" and
 * "cardInfo"): the server cancels it (5.5), then the phone's offline and online cards are deleted.
 */
public class CardhceDeleteActivity extends BaseActivity {

	private ICMProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hce_card_delete);
		((TextView) findViewById(R.id.header_white_title)).setText(R.string.hce_delete);
		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog stays up until done dismisses it, which happens only from one of the two
		// server callbacks.
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.hce_deleting);
		m_pDialog.show();

		hceCardDeleteRequest request = new hceCardDeleteRequest();
		request.setACCNO(HBApplication.getAccId());
		// If reading the stored cloud number fails, the request is still sent without CLOUDNO.
		try {
			String cloudNo = DBOftenMethod.quertyDBData(this, "CLOUDNO");
			// The stored number is sent in lowercase, and a missing value stays null instead of
			// failing on toLowerCase.
			request.setCLOUDNO(cloudNo == null ? null : cloudNo.toLowerCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setHCELIB(HBApplication.getLibID());
		request.setORGID(HBApplication.getOrgId());
		// The password goes as Base64 of its default-charset bytes; NO_WRAP keeps the encoding on
		// one line with no trailing newline.
		request.setPASSWORD(Base64.encodeToString(getIntent().getStringExtra("password").getBytes(), Base64.NO_WRAP));
		new HceCardDeleteASK().hceCardDeleteASK(this, request, new CallbackAggregation.DataCallBack() {
			@Override
			public void onSuccess(String response) {
				// Local data is deleted only after the server confirms the cancellation, so a
				// failed call leaves the phone's card data in place.
				DBOftenMethod.DeleteAllData(CardhceDeleteActivity.this, 1);
				done(true, "云卡注销成功");
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				done(false, errorMessage);
			}
		});
	}

	/**
	 * Dismissing the dialog before finishing keeps it from outliving the activity. The result
	 * screen receives the outcome and the message: the fixed success text, or the server's error
	 * message.
	 */
	private void done(boolean success, String message) {
		m_pDialog.dismiss();
		startActivity(OperationResultActivity.getIntent(this, "云卡注销", success, message));
		finish();
	}
}
