/*
 * First registration step: collects a card number, cardholder name and consume password, checks
 * them, and posts a card verification request. A shared TextWatcher enables Next only while all
 * three fields are non-empty. onClick re-validates the trimmed values, Base64-encodes the
 * password, builds a CardVerReq, hides the keyboard and calls verifyCard. verifyCard posts the
 * request as JSON behind a progress dialog. On a successful response checkVerifyResult either
 * opens RegisterStep2Activity with the returned account id or shows a toast.
 */
package com.seltarix.icm.nczyxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.seltarix.icm.nczyxy.entity.req.CardVerReq;
import com.seltarix.icm.nczyxy.entity.resp.CardVerRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

public class RegisterStep1Activity extends BaseActivity implements OnClickListener {
    private EditText m_etCardNum;
    private EditText m_etPayPwd;
    private Button m_btnNext;

    private ImageView m_btnBack;

    private ICMProgressDialog m_pDialog;

    private EditText m_etName; // 持卡人姓名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step1);

        m_btnNext = (Button) findViewById(R.id.next);
        // Stays disabled until the text watcher sees all three fields filled.
        m_btnNext.setEnabled(false);
        m_btnNext.setOnClickListener(this);

        TextView tabTitle = (TextView) findViewById(R.id.tab_title_text);
        tabTitle.setText(R.string.register_title);

        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_verify);

        m_btnBack = (ImageView) findViewById(R.id.btn_back);
        m_btnBack.setVisibility(View.VISIBLE);
        m_btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterStep1Activity.this.finish();
            }
        });

        m_etCardNum = (EditText) findViewById(R.id.cardNum);
        m_etPayPwd = (EditText) findViewById(R.id.payPwd);
        m_etCardNum.addTextChangedListener(this.textWatcher);
        m_etPayPwd.addTextChangedListener(this.textWatcher);

        m_etName = (EditText) findViewById(R.id.et_holderName);
        m_etName.addTextChangedListener(this.textWatcher);

        m_etPayPwd.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }

    /**
     * Checks untrimmed text, so whitespace-only input enables Next; onClick's trimmed checks then
     * reject it with a toast and focus the field.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
            if (!TextUtils.isEmpty(m_etCardNum.getText().toString())
                    && !TextUtils.isEmpty(m_etPayPwd.getText().toString()) && !TextUtils.isEmpty(m_etName.getText().toString())) {
                m_btnNext.setEnabled(true);
            } else {
                m_btnNext.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                String cardNum = m_etCardNum.getText().toString().trim();
                if (TextUtils.isEmpty(cardNum)) {
                    ToastUtil.showToast(this, R.string.error_empty_card,
                            Toast.LENGTH_SHORT);
                    m_etCardNum.requestFocus();
                    return;
                } else {
                    // Accepts one or more ASCII letters or digits only; for example "62a1" passes
                    // and "62-1" fails.
                    Pattern p = Pattern.compile("^[\\da-zA-Z]+$");
                    Matcher m = p.matcher(cardNum);
                    if (!m.matches()) {
                        ToastUtil.showToast(this, R.string.error_wrong_card_number,
                                Toast.LENGTH_SHORT);
                        m_etCardNum.requestFocus();
                        return;
                    }
                }

                // 校验持卡人姓名
                String name = m_etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(this, R.string.hint_input_cardholder_name,
                            Toast.LENGTH_SHORT);
                    m_etName.requestFocus();
                    return;
                }

                String payPwd = m_etPayPwd.getText().toString().trim();
                if (TextUtils.isEmpty(payPwd)) {
                    ToastUtil.showToast(this, R.string.error_empty_consume_pwd,
                            Toast.LENGTH_SHORT);
                    m_etPayPwd.requestFocus();
                    return;
                }

                // Encodes the password bytes with the platform default charset; NO_WRAP keeps the
                // result on one line, e.g. "123456" becomes "MTIzNDU2".
                String cardPwd = Base64.encodeToString(payPwd.getBytes(), Base64.NO_WRAP);

                CardVerReq cardVerReq = new CardVerReq();
                cardVerReq.setCONSUMEPWD(cardPwd);
                cardVerReq.setCARDNO(cardNum);
                cardVerReq.setACCNAME(name);
                cardVerReq.setALLOWINIT("0");
                cardVerReq.setToken("");
                cardVerReq.setMobile("");
                // One field's window token is enough, since all fields share this activity's
                // window.
                this.hideSoftInput(new View[]{m_etCardNum});
                verifyCard(cardVerReq);

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down event finishes the activity, not auto-repeats; the event
                // is still passed on to super.
                if (event.getRepeatCount() == 0) {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 进行注册验证工作
     *
     * @param cardVer
     */
    public void verifyCard(final CardVerReq cardVer) {
        // Shown before the request and hidden in both the success and failure callbacks.
        m_pDialog.show();
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(cardVer);
        // The endpoint path is read from configuration under the key "cardV_urlNew" and appended
        // to the base request URL.
        final String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(RegisterStep1Activity.this, "cardV_urlNew");
        AsyncHttpHelper.getInstance().post(this, url, jsonRequest, new HttpCallBack<CardVerRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardVerRsp response) {
                m_pDialog.hide();
                checkVerifyResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardVerRsp errorResponse) {
                // Failure handling is delegated to HttpCallBack's default implementation; this
                // screen shows no message of its own.
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                m_pDialog.hide();
            }
        });
    }

    /**
     * Local message lookup takes priority over the built-in code table, and the result code is
     * checked before WEBSTATUS is used.
     */
    private void checkVerifyResult(CardVerRsp response) {
        // Zero means no message; a toast is shown only if a branch sets a resource id.
        int errorMessageResID = 0;
        String returnCode = response.getRETCODE();

        // "AAAAAAA" is the success code. A WEBSTATUS of "0" reports the card as already
        // registered. Any other WEBSTATUS, including null, proceeds to step two with ACCID.
        if ("AAAAAAA".equals(returnCode)) {
            if (!"0".equals(response.getWEBSTATUS())) {
                Intent intent = new Intent(RegisterStep1Activity.this, RegisterStep2Activity.class);
                intent.putExtra("DEFAULT_ACCID", response.getACCID());
                startActivity(intent);
            } else {
                errorMessageResID = R.string.error_card_registerd;
            }
        } else {
            if (!TextUtils.isEmpty(returnCode)) {
                // A message stored for this code is shown directly and ends the method.
                String errorMsg = SharedPreferencesUtil
                        .getErrorCode(returnCode);

                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showToast(RegisterStep1Activity.this, errorMsg,
                            Toast.LENGTH_SHORT);

                    return;
                }

                // Built-in fallback when no stored message exists; unmatched or empty codes leave
                // the id at zero, so nothing is shown.
                if ("CAM0101".equals(returnCode)
                        || "CAM0102".equals(returnCode)
                        || "CAM9101".equals(returnCode)) {
                    errorMessageResID = R.string.reg_fail_invalid_card_pwd;
                } else if ("CAM0103".equals(returnCode)) {
                    errorMessageResID = R.string.reg_fail_default_card_pwd;
                } else if ("CAM0105".equals(returnCode)
                        || "CAM0107".equals(returnCode)) {
                    errorMessageResID = R.string.reg_fail_card_loss;
                } else if ("CAM0104".equals(returnCode)) {
                    errorMessageResID = R.string.reg_fail_invalid_card_pwd1;
                } else if ("CAM0106".equals(returnCode)) {
                    errorMessageResID = R.string.reg_fail_card_cancel;
                }
            }
        }

        if (errorMessageResID != 0) {
            ToastUtil.showToast(RegisterStep1Activity.this,
                    errorMessageResID, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Asks the input method manager to hide the keyboard for each view's window, with no extra
     * flags.
     */
    public void hideSoftInput(View[] views) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        for (int i = 0; i < views.length; i++)
            inputMethodManager.hideSoftInputFromWindow(views[i].getWindowToken(),
                    0);
    }

}
