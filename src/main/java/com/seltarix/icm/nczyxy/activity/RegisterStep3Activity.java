/*
 * Final registration step: the user types a password twice, the app checks it locally,
 * Base64-encodes it and posts it with the account id and phone passed on from the SMS step. Finish
 * is enabled only while both fields have text, and a progress dialog is shown for the request and
 * hidden in either callback. On the success code the phone is saved to default shared preferences,
 * LoginActivity is opened and this screen finishes. Any other code is turned into a message, first
 * through SharedPreferencesUtil.getErrorCode and then through three fixed codes.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.RegisterReq;
import com.seltarix.icm.nczyxy.entity.resp.RegisterRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 注册第三步：账户激活：设置密码
 * 
 */
public class RegisterStep3Activity extends BaseActivity implements
		View.OnClickListener {

	private EditText m_etRegPwd;
	private EditText m_etRegConfirmPwd;
	private Button m_btnFinish;

	// 从上一Activity获取已保存的accId,用于账户激活
	private String accID;

	private String phoneNo;

/**
 * The dialog is created once in initView, reused for each request and dismissed in onDestroy.
 */
private	ICMProgressDialog m_pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step3);

		initView();

		Intent intent_next = getIntent();
		// 从上一Activity获取已保存的accId
		accID = intent_next.getStringExtra("DEFAULT_ACCID");
		// accID and phoneNo are only read when Finish is pressed, so assigning them after initView
		// is enough.
		phoneNo = intent_next.getStringExtra("MOBILE");

	}

	private void initView() {
		((TextView) findViewById(R.id.tab_title_text)).setText(getResources()
				.getString(R.string.register_title));

		m_etRegPwd = (EditText) findViewById(R.id.register_pwd);
		m_etRegConfirmPwd = (EditText) findViewById(R.id.register_check_pwd);

		m_etRegPwd.addTextChangedListener(textWatcher);
		m_etRegConfirmPwd.addTextChangedListener(textWatcher);

		m_btnFinish = (Button) findViewById(R.id.finish_submit);
		m_btnFinish.setEnabled(false);
		m_btnFinish.setOnClickListener(this);
		
		m_pDialog = new ICMProgressDialog(RegisterStep3Activity.this);
		m_pDialog.setTitle(R.string.progress_dialog_activate_account);
		
		ImageView ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing ties the dialog's life to the activity, since the request callbacks only hide
		// it.
		m_pDialog.dismiss();
	}
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Untrimmed text is checked here, so spaces alone enable Finish; the trimmed checks in
			// onClick then reject them.
			if (TextUtils.isEmpty(m_etRegPwd.getText().toString())
					|| TextUtils.isEmpty(m_etRegConfirmPwd.getText().toString())) {
				m_btnFinish.setEnabled(false);
			} else {
				m_btnFinish.setEnabled(true);
			}
		}

	};

	@Override
	public void onClick(View v) {
		EditText focousView;
		switch (v.getId()) {
		case R.id.finish_submit:
			// 去掉空格
			String pwdStr = m_etRegPwd.getText().toString().trim();
			// Both values are trimmed before every check, so "abc123 " and "abc123" count as the
			// same password.
			String confirmStr = m_etRegConfirmPwd.getText().toString().trim();

			// 输入不能为空
			if (TextUtils.isEmpty(pwdStr)) {
				ToastUtil.showToast(RegisterStep3Activity.this,
						R.string.error_empty_pwd, Toast.LENGTH_SHORT);
				focousView = m_etRegPwd;
				focousView.requestFocus();
				break;
			} else if (TextUtils.isEmpty(confirmStr)) {
				ToastUtil.showToast(RegisterStep3Activity.this,
						R.string.error_empty_confirmpwd, Toast.LENGTH_SHORT);
				focousView = m_etRegConfirmPwd;
				focousView.requestFocus();
				break;
			}

			// 比较两次输入的密码是否一致
			if (!pwdStr.equals(confirmStr)) {
				ToastUtil.showToast(RegisterStep3Activity.this,
						R.string.error_inconsist_pwd, Toast.LENGTH_SHORT);
				focousView = m_etRegPwd;
				focousView.requestFocus();
				break;
			}

			// 检查密码规则(6-20位，不能全为数字、全为字母或全为其他字符)
			if (!pwdStr.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$")) {
				ToastUtil.showToast(RegisterStep3Activity.this,
						R.string.error_regular_pwd, Toast.LENGTH_SHORT);

				focousView = m_etRegPwd;
				focousView.requestFocus();
				break;
			}

			// 全部条件满足，发送密码到服务器
			// 密码经Base64编码（不换行）后发送给服务器
			String encryptPwd = Base64.encodeToString(pwdStr.getBytes(),
					Base64.NO_WRAP);
			// 封装注册参数，发送给服务器
			RegisterReq req = new RegisterReq();
			// The request carries the encoded password, the account id from step 2 and the
			// verified phone.
			req.setLGNPWD(encryptPwd);
			req.setACCID(accID);
			req.setMOBILE(phoneNo);
			register(req);
			break;
		}
	}

	public void register(RegisterReq req) {
		// The dialog is shown before the post and hidden in both onSuccess and onFailure.
		m_pDialog.show();
		Gson gson = new Gson();
		String src = gson.toJson(req);
		AsyncHttpHelper.getInstance().post(
				RegisterStep3Activity.this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(
										RegisterStep3Activity.this,
										"register_url"), src,
						new HttpCallBack<RegisterRsp>() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseBody,
									RegisterRsp rsp) {
								m_pDialog.hide();
								checkRegisterResult(rsp);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String responseBody, RegisterRsp rsp) {
								super.onFailure(statusCode, headers, error,
										responseBody, rsp);
								m_pDialog.hide();
							}

						});

	}

	public void checkRegisterResult(RegisterRsp rsp) {
		String retcode = rsp.getRETCODE();
		// A fixed return code marks success; every other value takes the error path.
		if (retcode.equals("AAAAAAA")) {
			// apply() writes the phone under "MOBILE" without blocking the UI thread.
			PreferenceManager.getDefaultSharedPreferences(
					RegisterStep3Activity.this).edit()
					.putString("MOBILE", phoneNo).apply();
			ToastUtil.showToast(RegisterStep3Activity.this,
					R.string.reg_success_card_registered, Toast.LENGTH_SHORT);
			Intent login_intent = new Intent(RegisterStep3Activity.this,
					LoginActivity.class);
			startActivity(login_intent);
			// The login screen is started first and this screen is then finished;
			// RegisterStep2Activity was not finished and stays beneath.
			finish();
		} else {
			if (!TextUtils.isEmpty(retcode)) {
				// The stored mapping is tried first, and the three fixed codes are used only when
				// it gives no text. An empty retcode, or an unmapped code other than those three,
				// shows no message.
				String value = SharedPreferencesUtil.getErrorCode(retcode);
				if (!(TextUtils.isEmpty(value))) {
					ToastUtil.showToast(RegisterStep3Activity.this, value,
							Toast.LENGTH_SHORT);
				} else {
					if (retcode.equals("CAM0401")) {
						ToastUtil.showToast(RegisterStep3Activity.this,
								R.string.reg_fail_card_invalid,
								Toast.LENGTH_SHORT);
					} else if (retcode.equals("CAM0403")) {
						ToastUtil.showToast(RegisterStep3Activity.this,
								R.string.reg_fail_card_registered,
								Toast.LENGTH_SHORT);
					} else if (retcode.equals("CAM0402")) {
						ToastUtil.showToast(RegisterStep3Activity.this,
								R.string.reg_fail_mobile_registered,
								Toast.LENGTH_SHORT);
					}
				}
			}

		}
	}

	/**
	 * 监听回退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As in step 2, the first back press finishes the screen and the key is still handed to
		// the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			RegisterStep3Activity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
