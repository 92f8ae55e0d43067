/*
 * Changes the login password. The submit handler checks the fields in order: the old password
 * against the stored LGNPWD value through SharedPreferencesUtil.passwordMatches, then the new
 * password's rules, then the confirmation. It stops at the first problem with a toast and moves
 * focus to that field. A valid form is sent as an UpdatePwdReq with both passwords Base64-encoded.
 * On "AAAAAAA" the new password goes through passwordDigest and is stored under LGNPWD, so the
 * next check compares against it.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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
import com.seltarix.icm.nczyxy.entity.req.UpdatePwdReq;
import com.seltarix.icm.nczyxy.entity.resp.UpdateNickNameRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

/**
 * 修改用户密码
 */
public class UserUpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btn_back;
    private EditText orgn_pwd, new_pwd, check_pwd;
    private Button finish_submit;

    /**
     * Hidden by the callbacks and dismissed only in onDestroy, so it can be shown again on a
     * retry.
     */
    private ICMProgressDialog m_pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        TextView title_top = (TextView) findViewById(R.id.header_white_title);
        title_top.setText(getString(R.string.lable_modify_password));
        btn_back=(ImageView) findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_verify);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }
    protected void initView(){
        orgn_pwd = (EditText)findViewById(R.id.orgn_pwd);
        new_pwd = (EditText)findViewById(R.id.new_pwd);
        check_pwd = (EditText)findViewById(R.id.check_pwd);
        finish_submit = (Button)findViewById(R.id.finish_submit);

        finish_submit.setOnClickListener(this);

        orgn_pwd.setTypeface(Typeface.DEFAULT);
        new_pwd.setTypeface(Typeface.DEFAULT);
        check_pwd.setTypeface(Typeface.DEFAULT);
    }

    /**
     * 验证修改前密码与修改后的密码是否符合
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_submit:
                View focusView = null;
                boolean cancel = false;
                // All three inputs are trimmed, so " abc123 " is checked and sent as "abc123".
                String orgPwd = orgn_pwd.getText().toString().trim();
                String newPwd = new_pwd.getText().toString().trim();
                String checkPwd = check_pwd.getText().toString().trim();

                if (TextUtils.isEmpty(orgPwd)) {
                    ToastUtil.showToast(this, R.string.error_empty_orgPwd, Toast.LENGTH_SHORT);
                    focusView=orgn_pwd;
                    cancel=true;
                } else {

                    // The old password is compared with the stored LGNPWD value through
                    // passwordMatches, never by direct string equality.
                    String lgnPassword = PreferenceManager.getDefaultSharedPreferences(this).getString("LGNPWD","");
                    if (!SharedPreferencesUtil.passwordMatches(orgPwd, lgnPassword)) {
                        ToastUtil.showToast(this, R.string.error_not_equal_orgPwd, Toast.LENGTH_SHORT);
                        focusView=orgn_pwd;
                        cancel=true;
                    } else {
                        if (TextUtils.isEmpty(newPwd)) {
                            ToastUtil.showToast(this, R.string.error_empty_newPwd, Toast.LENGTH_SHORT);
                            focusView=new_pwd;
                            cancel=true;
                        } else if (!newPwd.matches("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$")) {
                            // Reached when the new password is not 6 to 20 characters long, or is
                            // made only of digits, only of letters, or only of other symbols. For
                            // example "abc123" passes, "123456" and "abcdef" fail, and "abc12"
                            // fails on length.
                            ToastUtil.showToast(this, R.string.error_regular_pwd, Toast.LENGTH_SHORT);
                            focusView=new_pwd;
                            cancel=true;
                        } else if (TextUtils.isEmpty(checkPwd)) {
                            ToastUtil.showToast(this, R.string.error_empty_checkPwd, Toast.LENGTH_SHORT);
                            focusView=check_pwd;
                            cancel=true;
                        } else if (!newPwd.equals(checkPwd)) {
                            // The confirmation must equal the new password exactly after trimming.
                            ToastUtil.showToast(this, R.string.error_empty_not_equal_pwd, Toast.LENGTH_SHORT);
                            focusView=check_pwd;
                            cancel=true;
                        }
                    }
                }
                if (cancel) {
                    // Each branch that sets cancel also sets focusView, so focus always lands on
                    // the first field that failed.
                    focusView.requestFocus();
                }
                else {
                    final UpdatePwdReq pwdReq = new UpdatePwdReq();
                    String MOBILENO = HBApplication.getMOBILENO();
                    // Each password is sent as Base64 of its default-charset bytes. NO_WRAP keeps
                    // line breaks out, so "abc123" becomes "YWJjMTIz".
                    String oldPwd = Base64.encodeToString(orgPwd.getBytes(), Base64.NO_WRAP);
                    String newPassWord = Base64.encodeToString(newPwd.getBytes(), Base64.NO_WRAP);
                    pwdReq.setMOBILE(MOBILENO);
                    pwdReq.setOLDPWD(oldPwd);
                    pwdReq.setNEWPWD(newPassWord);
                    hideSoftInput(new View[]{orgn_pwd, new_pwd, check_pwd});
                    verifyCard(pwdReq);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Posts the password change as JSON. Both callbacks hide the dialog, and only a success reply
     * reaches checkVerifyResult.
     */
    public void verifyCard(UpdatePwdReq pwdReq) {
        m_pDialog.show();
        AsyncHttpHelper httpHelper = AsyncHttpHelper.getInstance();
        final Gson gson = new Gson();
        String req = gson.toJson(pwdReq);

        httpHelper.post(this, HBApplication.REQURL
                        + ConfigUtil.getPropertiesURL(this, "updatePwd_url"), req,
                new HttpCallBack<UpdateNickNameRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString,
                                          UpdateNickNameRsp response) {
                        m_pDialog.hide();
                        checkVerifyResult(response);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] headers, Throwable arg2,
                                          String responseString, UpdateNickNameRsp response) {
                        super.onFailure(arg0, headers, arg2, responseString, response);
                        m_pDialog.hide();
                    }
                });

    }

    private void checkVerifyResult(UpdateNickNameRsp response) {

        String RESPCODE = response.getRETCODE();
        if (RESPCODE.equals("AAAAAAA")) {
            // The new password is read from the field again when the reply arrives, not taken from
            // the request that was sent.
            String newPassWord = new_pwd.getText().toString().trim();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String new_password = SharedPreferencesUtil.passwordDigest(newPassWord);
            // apply writes in the background. The old stored value stays until this point, so a
            // failed or refused change leaves the old password in place.
            sp.edit().putString("LGNPWD", new_password).apply();

            ToastUtil.showToast(UserUpdatePwdActivity.this, R.string.update_password_success, Toast.LENGTH_SHORT);
            finish();

        } else {
            // An empty code, or one with no mapped message, gives no feedback, and the fields keep
            // their values for a retry.
            if (!TextUtils.isEmpty(RESPCODE)) {
                String msgDesc = SharedPreferencesUtil.getErrorCode(RESPCODE);
                if (!TextUtils.isEmpty(msgDesc)) {
                    ToastUtil.showToast(UserUpdatePwdActivity.this, msgDesc, Toast.LENGTH_SHORT);
                }

            }
        }
    }

    /**
     * Hides the keyboard once for each of the given fields, using each field's window token.
     */
    public void hideSoftInput(View[] views)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for(int i = 0; i < views.length; i++)
        {
            imm.hideSoftInputFromWindow(views[i].getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }
}
