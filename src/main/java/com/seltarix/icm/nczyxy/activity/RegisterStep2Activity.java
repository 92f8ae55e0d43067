/*
 * Collects a phone number, a locally drawn picture code and an SMS code, and asks the server to
 * confirm the SMS code before moving to the password step. The picture bitmap and its expected
 * lowercase text live together in m_ivVerCode and realCode and are regenerated together. The Next
 * button stays disabled until all three fields have text and an SMS has been requested (isSendSM).
 * Requesting an SMS checks the phone length, starts a 60-second counter on the button and posts
 * the number. Pressing Next checks the phone again, compares the picture code locally, then posts
 * phone, SMS code and a timestamp, and on status "0" opens RegisterStep3Activity with the account
 * id and phone.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.entity.resp.CheckSMCodeRsp;
import com.seltarix.icm.nczyxy.entity.resp.SMSVCodeRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.TimeCounterUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.VCodeUtils;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册第二步：验证手机号和短信验证码
 * 
 */
@SuppressLint("DefaultLocale")
public class RegisterStep2Activity extends BaseActivity implements
		View.OnClickListener {

	private EditText m_etPhoneNo;
	private EditText m_etVerCode;
	private ImageView m_ivVerCode;
	private EditText m_etSMSCode;
	private Button m_btnGetSMSCode;

	private Button m_btnNext;

	// 是否已发送短信验证码，未发送时“下一步”按钮不可用
	private boolean isSendSM = false;

	// 生成图片的验证码
	private String realCode;

	// 从上一Activity获取已保存的accId,用于本次注册
	private String accID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step2);

		initView();
		// 从上一Activity获取已保存的accId
		accID = getIntent().getStringExtra("DEFAULT_ACCID");

	}

	private void initView() {
		m_btnNext = (Button) findViewById(R.id.next);
		// Next starts disabled; only textWatcher and the SMS branch of onClick enable it again.
		m_btnNext.setEnabled(false);
		m_btnNext.setOnClickListener(this);

		((TextView) findViewById(R.id.tab_title_text)).setText(getResources()
				.getString(R.string.register_title));

		ImageView ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_etPhoneNo = (EditText) findViewById(R.id.phone);
		m_etVerCode = (EditText) findViewById(R.id.showcode);

		// One shared watcher is attached to all three fields (the SMS field at 110), so an edit to
		// any of them re-runs the enable rule.
		m_etPhoneNo.addTextChangedListener(textWatcher);
		m_etVerCode.addTextChangedListener(textWatcher);

		// 生成图片
		m_ivVerCode = (ImageView) findViewById(R.id.iv_showCode);
		// The bitmap is created first and getCode is read after it. The lowercase copy lets the
		// check on Next ignore case, so typed "Ab3x" matches a stored "ab3x".
		m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
		realCode = VCodeUtils.getInstance().getCode().toLowerCase();
		m_ivVerCode.setOnClickListener(this);

		m_btnGetSMSCode = (Button) findViewById(R.id.get_sms_code);
		m_btnGetSMSCode.setOnClickListener(this);

		m_etSMSCode = (EditText) findViewById(R.id.register_sms_code);

		m_etSMSCode.addTextChangedListener(textWatcher);

	}

	/**
	 * As a field initializer this runs at construction, before the views exist, but it only reads
	 * them in afterTextChanged, which fires after initView has assigned every field.
	 */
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
			// These checks use untrimmed text, so a field holding only spaces counts as filled.
			// isSendSM is part of the rule, so Next stays off until an SMS has been requested,
			// even when every field has text.
			if (TextUtils.isEmpty(m_etPhoneNo.getText().toString())
					|| TextUtils.isEmpty(m_etVerCode.getText().toString())
					|| TextUtils.isEmpty(m_etSMSCode.getText().toString())
					|| (!isSendSM)) {
				m_btnNext.setEnabled(false);
			} else {
				m_btnNext.setEnabled(true);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the image draws a new code, and realCode is replaced, so a code typed for the
		// old image no longer matches.
		case R.id.iv_showCode:
			m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
			realCode = VCodeUtils.getInstance().getCode().toLowerCase();
			break;
		case R.id.get_sms_code:
			String phoneStr = m_etPhoneNo.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				ToastUtil.showToast(RegisterStep2Activity.this,
						R.string.error_empty_mobile, Toast.LENGTH_SHORT);
				m_etPhoneNo.requestFocus();
				break;
			} else if ((phoneStr.length() < 11) || (phoneStr.length() > 11)) {
				ToastUtil.showToast(RegisterStep2Activity.this,
						R.string.error_wrong_mobile, Toast.LENGTH_SHORT);
				m_etPhoneNo.requestFocus();
				break;
			} else {
				m_etSMSCode.requestFocus();
				// 计时器开始
				new TimeCounterUtil(RegisterStep2Activity.this, 60 * 1000, 1000,
						m_btnGetSMSCode).start();
				// The flag is set before the server answers and is never set back to false, so
				// Next can still be enabled after a failed send.
				isSendSM = true;
				sendSMSVCode(phoneStr);
				// Setting isSendSM fires no text change, so the watcher's rule is repeated here to
				// update Next straight away.
				if (TextUtils.isEmpty(m_etPhoneNo.getText().toString())
						|| TextUtils.isEmpty(m_etVerCode.getText().toString())
						|| TextUtils.isEmpty(m_etSMSCode.getText().toString())
						|| (!isSendSM)) {
					m_btnNext.setEnabled(false);
				} else {
					m_btnNext.setEnabled(true);
				}
			}

			break;

		case R.id.next:
			// 每次点击“下一步”后重新生成验证码图片
			realCode = VCodeUtils.getInstance().getCode().toLowerCase();
			m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
			// 取出手机号
			String phoneStr2 = m_etPhoneNo.getText().toString().trim();
			// The phone is checked again because it may have been edited after the SMS was
			// requested.
			if (TextUtils.isEmpty(phoneStr2)) {
				ToastUtil.showToast(RegisterStep2Activity.this,
						R.string.error_empty_mobile, Toast.LENGTH_SHORT);
				m_etPhoneNo.requestFocus();
				break;
			} else if ((phoneStr2.length() < 11) || (phoneStr2.length() > 11)) {
				ToastUtil.showToast(RegisterStep2Activity.this,
						R.string.error_wrong_mobile, Toast.LENGTH_SHORT);
				m_etPhoneNo.requestFocus();
				break;
			}

			// 图片验证码本地校验
			if (!m_etVerCode.getText().toString().toLowerCase()
					.equals(realCode)) {
				ToastUtil.showToast(RegisterStep2Activity.this,
						R.string.error_invalid_mob_vcode, Toast.LENGTH_SHORT);
				break;
			}

			String etSMSCodeStr = m_etSMSCode.getText().toString().trim();
			if (TextUtils.isEmpty(etSMSCodeStr)) {
				ToastUtil.showToast(RegisterStep2Activity.this,
						R.string.error_empty_SMSCode, Toast.LENGTH_SHORT);
			} else {
				// The window token of the phone field is used; it is the same token for every view
				// in this window.
				hideSoftInput(new View[] { m_etPhoneNo });
				checkSMCode(phoneStr2, etSMSCodeStr);
			}
			break;
		}

	}

	/* 获取短信验证码的请求 */

	public void sendSMSVCode(String phoneStr) {

		// The body is a JSON object with "mobile" and "type" = "0"; key order follows the HashMap
		// and is not fixed.
		Gson gson = new Gson();
		Map<String, String> pram = new HashMap<String, String>();
		pram.put("mobile", phoneStr);
		pram.put("type", "0");
		String src = gson.toJson(pram);

		// The endpoint is HBApplication.REQURL followed by the path configured under
		// "send_SM_code_url".
		AsyncHttpHelper.getInstance().post(
				RegisterStep2Activity.this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(
										RegisterStep2Activity.this,
										"send_SM_code_url"), src,
						new HttpCallBack<SMSVCodeRsp>() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseBody,
									SMSVCodeRsp rsp) {
								String status = rsp.getStatus();
								// Only the status string "200" counts as sent; any other value, a
								// null status included, shows the SMS error toast.
								if ("200".equals(status)) {
									ToastUtil.showToast(
											RegisterStep2Activity.this,
											R.string.success_SM_success,
											Toast.LENGTH_SHORT);
								} else {
									ToastUtil.showToast(
											RegisterStep2Activity.this,
											R.string.error_SM_error,
											Toast.LENGTH_SHORT);
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String responseBody, SMSVCodeRsp rsp) {
								// Failure is left to the base callback; isSendSM stays true, so
								// the user can still press Next.
								super.onFailure(statusCode, headers, error,
										responseBody, rsp);

							}

						});
	}

	// 验证短信验证码
	@SuppressLint("SimpleDateFormat")
	public void checkSMCode(final String phoneStr, String etSMSCodeStr) {

		// 验证短信验证码，发送请求给服务器
		// 封装参数
		Gson gson = new Gson();
		// This uses the same "mobile" and "type" fields as sendSMSVCode, plus the typed "code" and
		// a "time" stamp.
		Map<String, String> pram = new HashMap<String, String>();
		pram.put("mobile", phoneStr);
		pram.put("code", etSMSCodeStr);
		pram.put("type", "0");
		// 获取发送时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		// The time is formatted as year/month/day and 24-hour hours:minutes:seconds in the
		// device's default time zone.
		pram.put("time", formatter.format(curDate));
		String src = gson.toJson(pram);

		AsyncHttpHelper.getInstance().post(
						RegisterStep2Activity.this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(
										RegisterStep2Activity.this,
										"check_SM_code_url"), src,
						new HttpCallBack<CheckSMCodeRsp>() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseBody,
									CheckSMCodeRsp rsp) {
								String status = rsp.getStatus();
								// Status "0" moves to step 3, "1" shows the error_loss_SMS_vcode
								// message, and any other value, null included, shows the
								// invalid-code message.
								if ("0".equals(status)) {
									switchToStep3(phoneStr);
								} else if ("1".equals(status)) {
									ToastUtil.showToast(
											RegisterStep2Activity.this,
											R.string.error_loss_SMS_vcode,
											Toast.LENGTH_SHORT);
								} else {
									ToastUtil.showToast(
											RegisterStep2Activity.this,
											R.string.error_invalid_SMS_vcode,
											Toast.LENGTH_SHORT);
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String responseBody, CheckSMCodeRsp rsp) {
								super.onFailure(statusCode, headers, error,
										responseBody, rsp);

							}

						});

	}

	/**
	 * This activity is not finished here, so going back from step 3 returns to it with its fields
	 * kept.
	 */
	public void switchToStep3(String phone) {
		Intent intent_next = new Intent(RegisterStep2Activity.this,
				RegisterStep3Activity.class);

		// 传递参数
		intent_next.putExtra("DEFAULT_ACCID", accID);
		// "DEFAULT_ACCID" and "MOBILE" are the same keys RegisterStep3Activity reads in onCreate.
		intent_next.putExtra("MOBILE", phone);
		startActivity(intent_next);
	}

	/*
	 * 隐藏键盘
	 */
	public void hideSoftInput(View[] mView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		for (View view : mView) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 监听回退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the activity; the event is still passed on to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			RegisterStep2Activity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
