/*
 * Second reset step. It shows the mobile number passed in the MOBILE extra, a picture code drawn
 * on the device and an SMS code field, and moves to ResetPwdStep3Activity once the server accepts
 * the SMS code. The get-SMS button starts a 60-second TimeCounterUtil on itself, sets isSendSM and
 * posts the send request. Next is enabled only after that flag is set and the phone, picture code
 * and SMS code fields all hold text. Pressing next replaces the picture and checks the phone
 * length and picture code locally; checkSMCode then posts the SMS code with a timestamp, and the
 * reply status decides between navigation and a toast.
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
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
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
 * 重置密码第二步
 *
 */
@SuppressLint("DefaultLocale")
public class ResetPwdStep2Activity extends BaseActivity implements View.OnClickListener {

    /** 手机号码 */
    private EditText m_etPhoneNo;
    
    /** 图形验证码 */
    private EditText m_etVerCode;
    /** 图形验证码 */
    private ImageView m_ivVerCode;
    /** 下一步 */
    private Button m_btnNext;
    /** 手机号码 */
    private String mobileNo;
    /** 实际图形验证码 */
    private String realCode;
    /** 获取短信按钮 */
    private Button m_btnGetSMSCode;
    /** 短信验证码输入框 */
    private EditText m_etSMSCode;
    /** 是否已发送短信 */
    private boolean isSendSM = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_step2);

        // The number comes from step 1's BINDMOBILE under the same key.
        mobileNo = getIntent().getStringExtra("MOBILE");
        
        m_btnNext = (Button) findViewById(R.id.next);
        m_btnNext.setEnabled(false);
        m_btnNext.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.tab_title_text);
        textView.setText(getResources().getString(R.string.message_reset_pwd));

        m_etSMSCode = (EditText) findViewById(R.id.register_sms_code);	//获取EditText
        m_etSMSCode.addTextChangedListener(textWatcher);//添加监听器
        m_btnGetSMSCode = (Button) findViewById(R.id.get_sms_code);
        m_btnGetSMSCode.setOnClickListener(this);
        
        ImageView ivBack = (ImageView) findViewById(R.id.btn_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPwdStep2Activity.this.finish();
            }
        });

        m_etPhoneNo = (EditText) findViewById(R.id.phone);
        m_etVerCode = (EditText) findViewById(R.id.showcode);
        
        m_etPhoneNo.setText(mobileNo);
        // Not focusable, so the user cannot type over the number handed in from step 1.
        m_etPhoneNo.setFocusable(false);
        
        m_ivVerCode = (ImageView) findViewById(R.id.iv_showCode);
        m_etVerCode.addTextChangedListener(textWatcher);
        m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
        // The image is drawn first and its code read afterwards. The code is lowercased so the
        // comparison in onClick ignores case.
        realCode = VCodeUtils.getInstance().getCode().toLowerCase();
        m_ivVerCode.setOnClickListener(this);
    }


    //
    // --------------------------------------------------------- UI事件处理 --------------------------------------------------------------
    //

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
            	 //记下当前验证码后刷新验证码
                realCode = VCodeUtils.getInstance().getCode().toLowerCase();
                m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
                
            	String phoneNum = m_etPhoneNo.getText().toString().trim();
            	EditText errorEditText = null;
            	// -1 stands for no error. String resource ids are positive, which is why the check
            	// below uses error > 0.
            	int error = -1;
            	if(TextUtils.isEmpty(phoneNum)){
            		error = R.string.error_empty_mobile;
            		errorEditText = m_etPhoneNo;
            	}else if(phoneNum.length() < 11 || phoneNum.length() > 11){
            		error = R.string.error_wrong_mobile;
            		errorEditText = m_etPhoneNo;
            	}else{
            		String vCode = m_etVerCode.getText().toString();
                    // Both sides are compared in lower case: a typed "Ab3x" matches a realCode of
                    // "ab3x".
                    if(!vCode.toLowerCase().equals(realCode)){//图形验证码不正确
                    	error = R.string.error_invalid_mob_vcode;
                    }else{
                    	String smsCode = m_etSMSCode.getText().toString().trim();
                        if (TextUtils.isEmpty(smsCode)) {
                        	error = R.string.error_empty_SMSCode;
                        }else{
                        	hideSoftInput(new View[]{m_etPhoneNo});
                            //发起请求,检测短信验证码有效性
                            checkSMCode(phoneNum,smsCode);
                            // break leaves the switch without a toast; the outcome is reported by
                            // the callback in checkSMCode.
                            break;
                        }
                    }
                    // A wrong picture code or an empty SMS code sets error but no field. Returning
                    // here skips the requestFocus below, where errorEditText would be null.
                    if(error > 0){
            			ToastUtil.showToast(this, error, Toast.LENGTH_SHORT);
            		}
                    return;
            	}
            	// Reached only for phone errors, where both error and errorEditText are set.
            	ToastUtil.showToast(this, error, Toast.LENGTH_SHORT);
            	errorEditText.requestFocus();
            	break;
            case R.id.iv_showCode:
                //刷新验证码
                m_ivVerCode.setImageBitmap(VCodeUtils.getInstance().createBitmap());
                // Here the code is read after the new bitmap is created, as in onCreate.
                realCode = VCodeUtils.getInstance().getCode().toLowerCase();
                break;
            case R.id.get_sms_code:
            	String phone = m_etPhoneNo.getText().toString().trim();
            	EditText errorEdit = null;
            	int err = -1;
            	if(TextUtils.isEmpty(phone)){
            		err = R.string.error_empty_mobile;
            		errorEdit = m_etPhoneNo;
            	}else if(phone.length() < 11 || phone.length() > 11){
            		err = R.string.error_wrong_mobile;
            		errorEdit = m_etPhoneNo;
            	}else{
            		// Counts down on m_btnGetSMSCode itself: 60,000 ms in total, ticking every
            		// 1,000 ms.
            		new TimeCounterUtil(this, 60 * 1000/* 总计1分钟 */, 1000/* 间隔1秒 */, m_btnGetSMSCode).start(); // 开始计时
            		//发送短信验证码
            		isSendSM = true;
            		// The flag is set before the request returns and whatever its result; the send
            		// callback only shows a toast.
            		sendSMSVCode(phone);

                    // 判断手机号码、短信验证码、图形验证码是否满足要求
                    String phoneNumValue = m_etPhoneNo.getText().toString();
                    String vCodeValue = m_etVerCode.getText().toString();
                    String smsCodeValue = m_etSMSCode.getText().toString();
                    // Recomputed here because textWatcher runs only on text changes, and setting
                    // isSendSM changes no text.
                    if (!TextUtils.isEmpty(phoneNumValue) && !TextUtils.isEmpty(vCodeValue) && !TextUtils.isEmpty(smsCodeValue) && isSendSM) {
                        m_btnNext.setEnabled(true);
                    } else {
                        m_btnNext.setEnabled(false);
                    }
                    
            		// Focus moves to the SMS field, ready for the code that was just requested.
            		errorEdit = m_etSMSCode;
            		errorEdit.requestFocus();
            		break;
            	}
            	// Both failing branches set err and errorEdit, so the toast and the focus call
            	// always have values.
            	ToastUtil.showToast(this, err, Toast.LENGTH_SHORT);
            	errorEdit.requestFocus();
            	break;
        }
    }

    /**
     * 校验手机号
     */
    public void checkPhone(String phoneNum) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        // The key here is upper-case "MOBILE"; the SMS send and check requests use lower-case
        // "mobile".
        map.put("MOBILE", phoneNum);
        String msg = gson.toJson(map);

        // 开始异步网络请求
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "check_phone_url"),
				msg, new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseRsp model) {
                        // Any RETCODE other than "AAAAAAA" shows the failure toast; a success
                        // gives no feedback.
                        if (!"AAAAAAA".equals(model.getRETCODE())) {
                        	ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.login_fail_toast_3, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseRsp errorModel) {
                        super.onFailure(statusCode, headers, throwable, responseString, errorModel);
                    }
                });
    }

    /**
     * 发送短信验证码
     *
     * @param phoneNum 手机号
     */
    public void sendSMSVCode(String phoneNum) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phoneNum);
        // Type "1" is sent both when requesting the SMS code and when checking it.
        map.put("type", "1");
        String msg = gson.toJson(map);

        // 开始异步网络请求
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "send_SM_code_url"),
				msg, new HttpCallBack<SMSVCodeRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, SMSVCodeRsp model) {
                        // Only a status string of exactly "200" counts as sent; anything else,
                        // including null, shows the error toast.
                        if("200".equals(model.getStatus())) {
                        	ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.success_SM_success, Toast.LENGTH_SHORT);
                        }else{
                        	ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.error_SM_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SMSVCodeRsp errorModel) {
                        super.onFailure(statusCode, headers, throwable, responseString, errorModel);
                    }
                });

    }


    /**
	 * 检测短信验证码是否有效
	 * @param phoneNum 手机号码
	 */
    @SuppressLint("SimpleDateFormat")
	public  void checkSMCode(final String phoneNum,String smsCode){
		Gson gson = new Gson();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("mobile",phoneNum);
		map.put("code",smsCode);
		map.put("type", "1");

		// A 24-hour, zero-padded timestamp in the device's default time zone, sent as the "time"
		// field.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		map.put("time",sdf.format(new Date()));

		String msg = gson.toJson(map);

		// 开始异步网络请求
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "check_SM_code_url"),
				msg, new HttpCallBack<CheckSMCodeRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, CheckSMCodeRsp model) {
						String res = model.getStatus();
						// "0" means the code is valid and moves to step 3; "1" means it has
						// expired; any other value, including null, is reported as a wrong code.
						if ("0".equals(res)) {
							// 0-验证码正确
							switchToResetPwd3(phoneNum);
						} else {
							if ("1".equals(res)) {
								// 1-验证码过期
                                ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.error_loss_SMS_vcode, Toast.LENGTH_SHORT);
							} else {
								// 其他-验证码错误
                                ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.error_invalid_SMS_vcode, Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CheckSMCodeRsp errorModel) {
						super.onFailure(statusCode, headers, throwable, responseString, errorModel);
					}
				});
	}

    /**
     * 切换到下一个页面
     *
     */
    public void switchToResetPwd3(String mobile) {
        Intent intent = new Intent(this, ResetPwdStep3Activity.class);
        // Forwards the number that was validated and sent with the SMS check, under the same
        // "MOBILE" key used between the steps.
        intent.putExtra("MOBILE", mobile);
        startActivity(intent);
    }

    /**
     * 隐藏软键盘
     *
     */
    public void hideSoftInput(final View[] views) {
	    // One view's window token is enough, because every field is in this activity's window.
	    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    for (View view:views) {
		    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event calls finish; every back event, including the first, still
        // reaches the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 控制button是否能点击的监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNumValue = m_etPhoneNo.getText().toString();
            String vCodeValue = m_etVerCode.getText().toString();
            String smsCodeValue = m_etSMSCode.getText().toString();
            // isSendSM keeps next disabled until an SMS code has been requested, even when all
            // three fields are filled. Nothing in this class sets it back to false.
            if (!TextUtils.isEmpty(phoneNumValue) && !TextUtils.isEmpty(vCodeValue) && !TextUtils.isEmpty(smsCodeValue) && isSendSM) {
                m_btnNext.setEnabled(true);
            } else {
                m_btnNext.setEnabled(false);
            }
        }
    };
}
