/*
 * Collects a card number, cardholder name and consume password, checks them on the device, then
 * posts them as JSON to the card verification URL. On a matching reply it opens
 * ResetPwdStep2Activity with the bound mobile number. The shared textWatcher keeps the next button
 * disabled until all three fields hold text. onClick validates in the order card, name, password,
 * and shows a toast and focuses the first field that fails. verifyConsumePwd shows m_pDialog for
 * the request, and checkVerificationResult turns the server's return code into navigation or a
 * toast.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.CardVerReqNew;
import com.seltarix.icm.nczyxy.entity.resp.CardVerRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 重置密码第一步
 *
 */
public class ResetPwdStep1Activity extends BaseActivity implements View.OnClickListener{

    /** 卡号 */
    private EditText m_etCardNum;

    /** 消费密码 */
    private EditText m_etConsumePwd;
    
    //卡户名
    private EditText m_etName;

    /** 下一步 */
    private Button m_btnNext;
    /** 进度条控件*/
    private ICMProgressDialog m_pDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_step1);

        m_btnNext = (Button) findViewById(R.id.next);
        // Starts disabled; only textWatcher turns it on, once all three fields are non-empty.
        m_btnNext.setEnabled(false);
        m_btnNext.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.tab_title_text);
        textView.setText(getResources().getString(R.string.message_reset_pwd));

        ImageView ivBack = (ImageView) findViewById(R.id.btn_back);
        // One dialog per activity: verifyConsumePwd shows it, both request callbacks hide it, and
        // onDestroy dismisses it.
        m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.progress_dialog_verify);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPwdStep1Activity.this.finish();
            }
        });

        m_etCardNum = (EditText) findViewById(R.id.cardNum);
        m_etConsumePwd = (EditText) findViewById(R.id.payPwd);
        m_etName = (EditText)findViewById(R.id.et_holderName);

        // One watcher serves all three fields. Its field initializer runs when the activity object
        // is constructed, so it is already set when onCreate attaches it.
        m_etCardNum.addTextChangedListener(textWatcher);
        m_etConsumePwd.addTextChangedListener(textWatcher);
        m_etName.addTextChangedListener(textWatcher);
        m_etCardNum.setTypeface(Typeface.DEFAULT);
        m_etConsumePwd.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Dismissing here, and not just hiding, removes the dialog window along with the finished
    	// activity.
    	m_pDialog.dismiss();
    }
    //
    // --------------------------------------------------------- UI事件处理 --------------------------------------------------------------
    //

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
            	//校验卡信息
            	String card = m_etCardNum.getText().toString().trim();
            	// Every failing branch below sets this. The success path returns before
            	// requestFocus, so it is never null when that line is reached.
            	EditText errorEditText = null;
            	if(TextUtils.isEmpty(card)){
            		ToastUtil.showToast(this, R.string.error_empty_card, Toast.LENGTH_SHORT);
            		errorEditText = m_etCardNum;
            	}else if(!card.matches("^[\\da-zA-Z]+$")){
            		// The pattern accepts only ASCII letters and digits, at least one of them.
            		// "62A01" passes; "6222 01" or "6222-01" is rejected.
            		ToastUtil.showToast(this, R.string.error_wrong_card_number, Toast.LENGTH_SHORT);
          			errorEditText = m_etCardNum;
            	}else{

            		String cardholder = m_etName.getText().toString().trim();
            		if(TextUtils.isEmpty(cardholder)){
            			ToastUtil.showToast(this, R.string.hint_input_cardholder_name, Toast.LENGTH_SHORT);
            			errorEditText = m_etName;
            		}else{
                		String pwd = m_etConsumePwd.getText().toString().trim();
                		if(TextUtils.isEmpty(pwd)){
                			ToastUtil.showToast(this, R.string.error_empty_consume_pwd, Toast.LENGTH_SHORT);
                			errorEditText = m_etConsumePwd;
                		}else{
                  			//发起网络请求
                    		pwd = Base64.encodeToString(pwd.getBytes(),Base64.NO_WRAP);
                    		// The password has already been Base64-encoded without line breaks
                    		// from its default-charset bytes, so "123456" is sent as "MTIzNDU2".
                    		CardVerReqNew req = new CardVerReqNew();
                    		req.setCONSUMEPWD(pwd);
                    		req.setCARDNO(card);
                    		req.setACCNAME(cardholder);
                    		// This request always sends ALLOWINIT as "0".
                    		req.setALLOWINIT("0");
                    		
                    		// One view's window token is enough, because all the input fields sit
                    		// in the same window.
                    		hideSoftInput(new View[]{m_etCardNum});
                    		//校验消费密码
                    		verifyConsumePwd(req);
                    		// Returning here skips the requestFocus call at the end of the case.
                    		return;
                		}
            		}
            	}
            	errorEditText.requestFocus();
            	break;
        }
    }

	/**
     * 消费密码验证
     */
    public void verifyConsumePwd(CardVerReqNew req) {
    	//显示请求条
    	m_pDialog.show();
        Gson gson = new Gson();
        String msg = gson.toJson(req);

        // The endpoint is HBApplication.REQURL followed by the cardV_url value that ConfigUtil
        // reads.
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardV_url"),
				msg, new HttpCallBack<CardVerRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, CardVerRsp model) {
                    	// hide rather than dismiss, so the same dialog can be shown again on the
                    	// next attempt.
                    	m_pDialog.hide();
                        //检验服务器返回结果
                        checkVerificationResult(model);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, CardVerRsp errorModel) {
                        // The base failure handling runs first; the dialog is then hidden so it
                        // does not stay on screen after an error.
                        super.onFailure(statusCode, headers, throwable, responseString, errorModel);
                        m_pDialog.hide();
                    }
                });
    }

    /**
     * 检验服务器返回结果
     * @param rsp
     */
    private void checkVerificationResult(CardVerRsp rsp) {
    	String code = rsp.getRETCODE();
    	
    	// Success needs both RETCODE "AAAAAAA" and WEBSTATUS "0". Any other WEBSTATUS with that
    	// code means the card is not registered.
    	if("AAAAAAA".equals(code)){
    		if(rsp.getWEBSTATUS().equals("0")){
                //验证成功，进入下一步
                Intent intent = new Intent(this, ResetPwdStep2Activity.class);
                // BINDMOBILE is passed under the "MOBILE" key, which ResetPwdStep2Activity reads
                // to fill its phone field.
                intent.putExtra("MOBILE", rsp.getBINDMOBILE());
                startActivity(intent);
    		}else{
    			//卡未注册
    			ToastUtil.showToast(this, R.string.error_card_not_reg, Toast.LENGTH_SHORT);
    		}
    	}else{
    		// A null or empty return code ends handling with no message.
    		if(TextUtils.isEmpty(code)){
    			return;
    		}
    		// A message stored for this code by SharedPreferencesUtil takes precedence over the
    		// built-in CAM mapping below.
    		String error = SharedPreferencesUtil.getErrorCode(code);
    		if(!TextUtils.isEmpty(error)){
    			ToastUtil.showToast(this, error, Toast.LENGTH_SHORT);
    			return;
    		}
    		
    		// A code with no stored message that is not one of the CAM codes listed below shows
    		// nothing.
    		if("CAM0101".equals(code) || "CAM0102".equals(code) || "CAM9101".equals(code)){
    		    ToastUtil.showToast(this, R.string.reg_fail_invalid_card_pwd, Toast.LENGTH_SHORT);
    		}else if("CAM0104".equals(code)){
    		    ToastUtil.showToast(this, R.string.reg_fail_invalid_card_pwd1, Toast.LENGTH_SHORT);
    		}else if("CAM0103".equals(code)){
    		    ToastUtil.showToast(this, R.string.reg_fail_default_card_pwd, Toast.LENGTH_SHORT);
    		}
    	}
		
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
            String cardNumValue = m_etCardNum.getText().toString();
            String conSumePwdValue = m_etConsumePwd.getText().toString();
            String nameValue = m_etName.getText().toString();
            // The values are not trimmed, so a field holding only spaces still enables the button;
            // onClick trims it and reports it as empty.
            m_btnNext.setEnabled(!TextUtils.isEmpty(cardNumValue) && !TextUtils.isEmpty(conSumePwdValue) && !TextUtils.isEmpty(nameValue));
        }
    };

    /**
     * 隐藏软键盘
     *
     */
    public void hideSoftInput(final View[] views) {
	    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    for (View view:views) {
		    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event calls finish here. Repeated events from a held key, and the
        // first one too, still go on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
