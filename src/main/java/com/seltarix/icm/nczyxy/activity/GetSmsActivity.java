/*
 * Send posts the form's mobile with type "3". Only a status of "200" starts the countdown on the
 * send button; any other reply shows a failure toast. Open checks the code's length, then posts
 * the whole form with the code, account id and token. On success it opens the result screen and
 * closes this one. Both requests go through post, which builds the endpoint from the configured
 * base and a key.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.OpenAccountInfo;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.entity.resp.SMSVCodeRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.ExceptionMsgUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.TimeCounterUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Last step of opening a class III account: sends an SMS code to the account form's mobile
 * (send_SM_code_url, type "3"), then sends the form (extra "openAccountInfo") with the code to
 * openAccount_url and shows the result.
 */
public class GetSmsActivity extends BaseActivity {
	private OpenAccountInfo info;
	private EditText edtCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_sms);
		((TextView) findViewById(R.id.header_white_title)).setText(R.string.lable_III);
		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The starting intent must carry the form under "openAccountInfo", as its mobile is read
		// on the next line.
		info = (OpenAccountInfo) getIntent().getSerializableExtra("openAccountInfo");
		((TextView) findViewById(R.id.get_sms_mobile)).setText(info.getMobileNo());
		edtCode = (EditText) findViewById(R.id.get_sms_code);
		final Button send = (Button) findViewById(R.id.get_sms_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsonObject req = new JsonObject();
				req.addProperty("mobile", info.getMobileNo());
				req.addProperty("type", "3");
				post("send_SM_code_url", req.toString(), new HttpCallBack<SMSVCodeRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String raw, SMSVCodeRsp rsp) {
						if (rsp != null && "200".equals(rsp.getStatus())) {
							// Counts down 60000 ms in 1000 ms ticks against the send button.
							new TimeCounterUtil(GetSmsActivity.this, 60000, 1000, send).start();
						} else {
							ToastUtil.showToast(GetSmsActivity.this, R.string.get_sms_send_fail);
						}
					}
				});
			}
		});
		findViewById(R.id.get_sms_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trimmed length is checked, so any six characters pass here.
				if (edtCode.getText().toString().trim().length() != 6) {
					ToastUtil.showToast(GetSmsActivity.this, R.string.get_sms_code_hint);
					return;
				}
				// Gson turns each serialized field of the form into a JSON property, and the code,
				// account id and token are added beside them.
				JsonObject req = new Gson().toJsonTree(info).getAsJsonObject();
				req.addProperty("smsCode", edtCode.getText().toString().trim());
				req.addProperty("custId", HBApplication.getAccId());
				req.addProperty("token", HBApplication.getToken());
				post("openAccount_url", req.toString(), new HttpCallBack<BaseRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String raw, BaseRsp rsp) {
						// RETCODE "AAAAAAA" means success; a null response shows the network error
						// text, and any other code shows its mapped message.
						if (rsp != null && "AAAAAAA".equals(rsp.getRETCODE())) {
							startActivity(OperationResultActivity.getIntent(GetSmsActivity.this,
									getString(R.string.lable_III), true, getString(R.string.get_sms_opened)));
							finish();
						} else {
							ToastUtil.showToast(GetSmsActivity.this, rsp == null ? getString(R.string.net_error)
									: ExceptionMsgUtil.getMsg(rsp.getRETCODE()));
						}
					}
				});
			}
		});
	}

	private void post(String key, String json, HttpCallBack<?> callBack) {
		// The URL is REQURL followed by the path stored under key in the app's config, such as
		// "send_SM_code_url".
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, key), json, callBack);
	}
}
