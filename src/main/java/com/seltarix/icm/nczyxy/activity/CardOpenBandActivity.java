/*
 * Collects a card name, an SMS code and a consume password, checks them with the server, and on
 * success opens TSMActivity to continue opening the card. The SMS button starts a 60-second
 * countdown and asks the server to text a code to the phone number held by HBApplication. The Next
 * button validates the three inputs locally and then posts them to the check endpoint, with the
 * password Base64-encoded. The callback turns each return code into either a toast or the next
 * screen. Both requests send type "4".
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.entity.resp.SMSVCodeRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.ExitApplication;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.TimeCounterUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CardOpenBandActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btnBack;
    private Context context;
    private EditText bandCardName;
    private EditText bandSMCode;
    private EditText consumePwd;
    private Button cardOpenNext;
    private Button getBandSMCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_open_band);
        TextView header = (TextView)findViewById(R.id.tab_title_text);
        header.setText(R.string.band_open_card);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Kept so the HTTP callbacks can use it for toasts and intents.
        context = this;
        bandCardName = (EditText)findViewById(R.id.band_card_name);
        bandSMCode = (EditText)findViewById(R.id.band_open_sms_code);
        consumePwd = (EditText)findViewById(R.id.band_open_payPwd);
        cardOpenNext = (Button)findViewById(R.id.band_open_card_next);
        cardOpenNext.setOnClickListener(this);
        getBandSMCode = (Button)findViewById(R.id.band_get_sms_code);
        getBandSMCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and starts a new counter of 60000 ms in 1000 ms steps tied to
                // this button. It starts before the request is sent, so it runs whatever the send
                // result.
                TimeCounterUtil timeCounterUtil = new  TimeCounterUtil(CardOpenBandActivity.this, 60000,1000,getBandSMCode);
                timeCounterUtil.start();
                sendSMSVCode(HBApplication.getMOBILENO());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.band_open_card_next:
                // The checks stop at the first failure: the matching toast is shown, focus moves
                // to that field and nothing is sent.
                String bndCardName = bandCardName.getText().toString().trim();
                if (TextUtils.isEmpty(bndCardName)) {
                    ToastUtil.showToast(context, R.string.error_empty_card_name,
                            Toast.LENGTH_SHORT);
                    bandCardName.requestFocus();
                    return;
                } else if (!bndCardName.matches("^[a-zA-Z\u4E00-\u9FA50-9]*$")) {
                    ToastUtil.showToast(context, getString(R.string.lable_card_reqire), Toast.LENGTH_SHORT);
                    bandCardName.requestFocus();
                    return;
                }

                String smsCode = bandSMCode.getText().toString().trim();
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.showToast(context, R.string.error_empty_SMSCode,
                            Toast.LENGTH_SHORT);
                    bandSMCode.requestFocus();
                    return;
                }
                String consPwd = consumePwd.getText().toString().trim();
                if (TextUtils.isEmpty(consPwd)) {
                    ToastUtil.showToast(context, R.string.error_empty_consume_pwd,
                            Toast.LENGTH_SHORT);
                    consumePwd.requestFocus();
                    return;
                }
                checkSMCodeAndPWD(smsCode, consPwd, bndCardName);
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void checkSMCodeAndPWD(String smsCode, final String consPwd, final String bndCardName) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<String, String>();
        params.put("smCode", smsCode);
        // NO_WRAP yields a single line with no trailing newline; for example, "1234" becomes
        // "MTIzNA==". The bytes come from the platform default charset.
        String base64ConsPwd = Base64.encodeToString(consPwd.getBytes(), Base64.NO_WRAP);
        params.put("pwd", base64ConsPwd);
        params.put("mobile", HBApplication.getMOBILENO());
        params.put("type", "4");
        params.put("token", HBApplication.getToken());
        params.put("accId", HBApplication.getAccId());
        // The request time is formatted in the device's default time zone and locale.
        params.put("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        String check_url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "check_smcode_pwd_url");
        String str = gson.toJson(params);
        AsyncHttpHelper.getInstance().post(this, check_url,
                str, new HttpCallBack<BaseRsp>(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseRsp successResponse) {
                        // A null RETCODE would throw here. "-1" means the SMS code was rejected.
                        // The success code opens TSMActivity with tag 1, the card name and the
                        // password encoded the same way as in the request. CAM0102 and CAM0103 map
                        // to the wrong-password and password-not-set toasts, and anything else
                        // shows a generic server error.
                        String retcode = successResponse.getRETCODE();
                        if (retcode.equals("-1")) {
                            ToastUtil.showToast(context, R.string.error_invalid_SMS_vcode, Toast.LENGTH_SHORT);
                        } else if (retcode.equals("AAAAAAA")) {
                            String pwd64 = Base64.encodeToString(consPwd.getBytes(), Base64.NO_WRAP);
                            Intent intent = new Intent();
                            intent.setClass(context, TSMActivity.class);
                            intent.putExtra("tag",1);
                            intent.putExtra("cardName", bndCardName);
                            intent.putExtra("password", pwd64);
                            startActivity(intent);
                        } else if (retcode.equals("CAM0102")) {
                            ToastUtil.showToast(context, R.string.error_add_org_wrong_pwd, Toast.LENGTH_SHORT);
                        } else if(successResponse.getRETCODE().equals("CAM0103")) {
                            //交易密码未设置
                            ToastUtil.showToast(CardOpenBandActivity.this, R.string.consum_pwd_no_modify, Toast.LENGTH_SHORT);
                        }else {
                            ToastUtil.showToast(context, "服务器异常!", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String responseString,
                                          BaseRsp failResponse) {
                        // Network and parse failures fall through to HttpCallBack's default
                        // handling.
                        super.onFailure(statusCode, headers, throwable, responseString, failResponse);
                    }
                });
    }

    /**
     * Posts the mobile number and type "4" as JSON to the send_SM_code_url path. A status field of
     * "200" in the reply counts as sent; any other value shows the send-error toast.
     */
    public void sendSMSVCode(String mobile) {
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("type", "4");
        String send_url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "send_SM_code_url");
        String str = gson.toJson(params);
        AsyncHttpHelper.getInstance().post(this, send_url,
                str, new HttpCallBack<SMSVCodeRsp>(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, SMSVCodeRsp successResponse) {
                        if ("200".equals(successResponse.getStatus())) {
                            // 验证码发送成功
                            ToastUtil.showToast(CardOpenBandActivity.this,
                                    R.string.success_SM_success, Toast.LENGTH_SHORT);
                        } else {
                            // 验证码发送失败
                            ToastUtil.showToast(CardOpenBandActivity.this,
                                    R.string.error_SM_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String responseString,
                                          SMSVCodeRsp failResponse) {
                        // Failure handling is left to HttpCallBack's default.
                        super.onFailure(statusCode, headers, throwable, responseString, failResponse);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
