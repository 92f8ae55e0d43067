/*
 * Form for adding an institution account: it collects a card number, a holder name and a
 * consumption password, checks them and posts them as JSON. bindView wires the views and
 * listeners. A shared TextWatcher keeps the confirm button disabled until both the card number and
 * password fields hold text; the holder name is not watched and is checked only on click. On click
 * the trimmed inputs are checked in order, the password is Base64-encoded, and the request is
 * built with the mobile number from HBApplication. The keyboard is then hidden and addOrg posts
 * the request while a progress dialog shows. The response callback hides the dialog and maps
 * RETCODE to a toast; only "AAAAAAA" closes the screen.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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
import com.seltarix.icm.nczyxy.entity.req.OrgAddReq;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 机构账户添加
 */
public class OrgAddActivity extends BaseActivity {

    /**
     * Created in bindView, shown by addOrg, hidden in both HTTP callbacks and dismissed in
     * onDestroy.
     */
    private ICMProgressDialog m_pDialog;
    private ImageView m_btnBack;
    private EditText m_etCardNum;
    private EditText m_etPayPwd;
    private Button m_btnConfirm;
    private EditText m_etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_add);
        bindView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on bindView having created the dialog in onCreate.
        m_pDialog.dismiss();
    }

    private void bindView() {
        ((TextView) findViewById(R.id.header_white_title)).setText(R.string.agency_add);
        m_btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // Starts disabled; only textWatcher enables it, once the card number and password fields
        // both have text.
        m_btnConfirm.setEnabled(false);
        m_btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run on trimmed text while the watcher checks raw text, so input of only
                // spaces enables the button but still fails here. For example, a card field of "
                // " shows error_empty_card and moves focus back to that field.
                String cardNumStr = m_etCardNum.getText().toString().trim();
                if (TextUtils.isEmpty(cardNumStr)) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.error_empty_card, Toast.LENGTH_SHORT);
                    m_etCardNum.requestFocus();
                    return;
                }
                String AccNameStr = m_etName.getText().toString().trim();
                if (TextUtils.isEmpty(AccNameStr)) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.hint_input_cardholder_name, Toast.LENGTH_SHORT);
                    m_etName.requestFocus();
                    return;
                }
                String consumePwdStr = m_etPayPwd.getText().toString().trim();
                if (TextUtils.isEmpty(consumePwdStr)) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.error_empty_consume_pwd, Toast.LENGTH_SHORT);
                    m_etPayPwd.requestFocus();
                    return;
                }
                // NO_WRAP yields a single line with no trailing newline, and getBytes uses the
                // platform default charset; for example, "123456" is sent as "MTIzNDU2".
                String strNewConsumePwd = Base64.encodeToString(consumePwdStr.getBytes(), Base64.NO_WRAP);

                OrgAddReq orgAddReq = new OrgAddReq();
                orgAddReq.setCONSUMEPWD(strNewConsumePwd);
                orgAddReq.setCARDNO(cardNumStr);
                orgAddReq.setACCNAME(AccNameStr);
                // The mobile number comes from HBApplication, not from this form.
                orgAddReq.setMOBILE(HBApplication.getMOBILENO());
                // Hides the keyboard for each of the three fields before the request starts.
                hideSoftInput(new View[]{m_etCardNum, m_etPayPwd, m_etName});
                addOrg(orgAddReq);
            }
        });
        // The dialog is created after the click listener is set but before any click can reach
        // addOrg.
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_verify);
        //返回
        m_btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        m_btnBack.setVisibility(View.VISIBLE);
        m_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgAddActivity.this.finish();
            }
        });

        // These fields are assigned after the confirm listener is set, which works because the
        // listener reads them only when clicked.
        m_etCardNum = (EditText) findViewById(R.id.ed_cardNum);
        m_etPayPwd = (EditText) findViewById(R.id.et_payPwd);
        m_etCardNum.addTextChangedListener(textWatcher);
        m_etPayPwd.addTextChangedListener(textWatcher);

        m_etName = (EditText) findViewById(R.id.et_holderName);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables the button only when both watched fields are non-empty, whichever field
            // changed.
            if (TextUtils.isEmpty(m_etCardNum.getText().toString()) || TextUtils.isEmpty(m_etPayPwd.getText().toString())) {
                m_btnConfirm.setEnabled(false);
            } else {
                m_btnConfirm.setEnabled(true);
            }
        }
    };

    /**
     * Calls hideSoftInputFromWindow once per view, with that view's window token and no flags.
     */
    private void hideSoftInput(View[] views){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for(int i=0;i<views.length;i++){
            inputMethodManager.hideSoftInputFromWindow(views[i].getWindowToken(), 0);
        }
    }

    /*机构 添加*/
    private void addOrg(final OrgAddReq orgAddReq) {
        // Shown before the request; both onSuccess and onFailure hide it.
        m_pDialog.show();

        //发送参数
        String bodyStr = new Gson().toJson(orgAddReq);
        // The URL joins HBApplication.REQURL with the path configured under the key "addOrg_url",
        // and the body is the Gson JSON of the request's fields.
        AsyncHttpHelper.getInstance().post(OrgAddActivity.this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(OrgAddActivity.this, "addOrg_url"), bodyStr, new HttpCallBack<BaseRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, BaseRsp baseRsp) {
                m_pDialog.hide();
                // Only "AAAAAAA" counts as success: it shows a toast and closes the form. Every
                // other code leaves the form open with its inputs, so the user can correct them
                // and try again.
                if (baseRsp.getRETCODE().equals("AAAAAAA")) {// 机构添加成功
                    ToastUtil.showToast(OrgAddActivity.this, R.string.string_added_insti, Toast.LENGTH_SHORT);
                    OrgAddActivity.this.finish();
                    return;
                } else if (baseRsp.getRETCODE().equals("CAM0402")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.error_add_same_org_account, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM0101")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.error_add_org_wrong_cardno, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM0102")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.error_add_org_wrong_pwd, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM0104") || baseRsp.getRETCODE().equals("CAM0105") || baseRsp.getRETCODE().equals("CAM0107")) {
                    // These three codes share one message.
                    ToastUtil.showToast(OrgAddActivity.this, R.string.reg_fail_card_loss, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM0106")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.reg_fail_card_cancel, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM3101")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.account_no_use, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM3103")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.org_already_add, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM3104")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.mobile_already_use_error, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM3105")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.card_already_use_error, Toast.LENGTH_SHORT);
                } else if (baseRsp.getRETCODE().equals("CAM0103")) {
                    ToastUtil.showToast(OrgAddActivity.this, R.string.consum_pwd_no_modify, Toast.LENGTH_SHORT);
                } else {//添加机构账户失败
                    // Any code not listed above gets this generic message.
                    ToastUtil.showToast(OrgAddActivity.this, R.string.error_add_org_account, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, BaseRsp baseRsp) {
                // Runs the base HttpCallBack failure handling first, then hides the dialog; the
                // form stays open for another attempt.
                super.onFailure(statusCode, headers, throwable, s, baseRsp);
                m_pDialog.hide();
            }
        });
    }
}
