/*
 * Collects and checks a new password for the account whose mobile number arrives in the "MOBILE"
 * extra, then posts it to the reset service. A shared text watcher keeps the finish button
 * disabled until both fields hold text. The click handler then repeats the empty checks on trimmed
 * text and adds a match test and a complexity pattern. A valid password is Base64-encoded into a
 * ResetPwdReq and sent as JSON while a progress dialog shows. The returned code decides between
 * going to login and showing an error toast.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.seltarix.icm.nczyxy.entity.req.ResetPwdReq;
import com.seltarix.icm.nczyxy.entity.resp.ResetPwdRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**********************************************
 *功能描述:找回密码设置页面<br>
 *		 
 **********************************************/
public class ResetPwdStep3Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Mobile number from the launching intent, sent unchanged as the request's MOBILE field; it is
	 * null when the extra is absent.
	 */
	private String phoneNo;
	private ICMProgressDialog m_pDialog;
	private EditText m_etRegPwd; // 新密码
	private EditText m_etRegConfirmPwd; // 确认密码
	private Button m_btnFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_step3);
		// 获取手机号码
		phoneNo = getIntent().getStringExtra("MOBILE");
		initView();
	}

	private void initView() {
		// 标题
		((TextView) findViewById(R.id.tab_title_text)).setText(getResources().getString(R.string.message_reset_pwd));
		// 输入框
		m_etRegPwd = ((EditText) findViewById(R.id.register_pwd));
		m_etRegConfirmPwd = ((EditText) findViewById(R.id.register_check_pwd));
		// 输入监听
		m_etRegPwd.addTextChangedListener(textWatcher);
		m_etRegConfirmPwd.addTextChangedListener(textWatcher);
		// 完成提交按扭
		m_btnFinish = (Button) findViewById(R.id.finish_submit);
		// Starts disabled because both fields are empty on creation; the watcher enables it later.
		m_btnFinish.setEnabled(false);
		m_btnFinish.setOnClickListener(this);
		// 进度对话框
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.progress_dialog_reset_pwd);
		// 返回按钮
		ImageView imgLeft = (ImageView) findViewById(R.id.btn_back);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 密码和确认密码都不为空时才可提交
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Tests untrimmed text, so spaces alone enable the button; onClick trims and then
			// reports an empty password instead.
			if (!TextUtils.isEmpty(m_etRegPwd.getText().toString()) && !TextUtils.isEmpty(m_etRegConfirmPwd.getText().toString())) {
				m_btnFinish.setEnabled(true);
			} else {
				m_btnFinish.setEnabled(false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity's window if a request is
		// still pending.
		m_pDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_submit:
			String newPwd = m_etRegPwd.getText().toString().trim();
			String confirmPwd = m_etRegConfirmPwd.getText().toString().trim();
			// The checks run in order and stop at the first failure, moving focus to the field to
			// correct.
			if (TextUtils.isEmpty(newPwd)) {
				// 提示密码为空
				ToastUtil.showToast(this, R.string.error_empty_pwd, Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(confirmPwd)) {
				// 提示确认密码为空
				ToastUtil.showToast(this, R.string.error_empty_confirmpwd, Toast.LENGTH_SHORT);
				m_etRegConfirmPwd.requestFocus();
				return;
			}
			if (!newPwd.equals(confirmPwd)) {
				// 提示两次输入的密码不一致
				ToastUtil.showToast(this, R.string.error_inconsist_pwd, Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				return;
			}
			// 加入对登录密码的长度及复杂度的验证
			String p = "^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$";
			if (!newPwd.matches(p)) {
				ToastUtil.showToast(this, R.string.error_regular_pwd, Toast.LENGTH_SHORT);
				m_etRegPwd.requestFocus();
				return;
			}
			// 对输入的密码进行Base64编码
			String newBasePwd = Base64.encodeToString(newPwd.getBytes(), Base64.NO_WRAP);
			ResetPwdReq req = new ResetPwdReq();
			req.setNEWPWD(newBasePwd);
			req.setMOBILE(phoneNo);
			resetPwd(req);

			break;
		}
	}

	/**
	 *功能描述:重置密码<br>
	 */
	public void resetPwd(ResetPwdReq req) {
		// Shown before the request and hidden in both callbacks, so the screen stays blocked for
		// the whole round trip.
		m_pDialog.show();
		Gson pgson = new Gson();
		String content = pgson.toJson(req);
		// The endpoint is the application base URL plus the path configured under "resetPwd_url";
		// the body is the request object serialized by Gson.
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,"resetPwd_url"),content, new HttpCallBack<ResetPwdRsp>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, ResetPwdRsp resp) {
				m_pDialog.hide();
				// 检查返回码
				checkResetPwdResult(resp);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, ResetPwdRsp resp) {
				// Leaves failure handling to the base callback and then only hides the dialog; no
				// navigation happens.
				super.onFailure(statusCode, headers, error, content, resp);
				m_pDialog.hide();
			}

		});
	}
	/**********************************************
	 *功能描述: 检查返回结果<br>
	 *参数描述:<br>
	 *返回值:<br>
	 **********************************************/
	private void checkResetPwdResult(ResetPwdRsp resp){
		// 对返回码进行判断, 成功 AAAAAAA
		String retCode = resp.getRETCODE();
		// Only the exact code "AAAAAAA" counts as success: a toast, a new LoginActivity, and this
		// screen finishes so back does not return to it.
		if ("AAAAAAA".equals(retCode)) {
			ToastUtil.showToast(this, R.string.message_reset_pwd_success,Toast.LENGTH_SHORT);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			if (!TextUtils.isEmpty(retCode)) {
				// Other codes prefer a message stored for that code; "CAM1001" gets the built-in
				// invalid-mobile text only when no stored message exists, and any other unmatched
				// or empty code shows nothing.
				String retMsg = SharedPreferencesUtil.getErrorCode(retCode);
				if (!TextUtils.isEmpty(retMsg)) {
					ToastUtil.showToast(this, retMsg, Toast.LENGTH_SHORT);
				} else {
					if (retCode.equals("CAM1001")) {
						// 提示手机号码无效
						ToastUtil.showToast(this, R.string.error_invalid_mobile,Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key finishes here; the event still goes on to the
		// base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
