/*
 * Runs the login screen: it takes an account and password, checks them on the device, asks for the
 * phone-state permission and then sends a login request. If login succeeds, it sends an
 * account-info request and opens the main screen. Control runs onClick → permission callback →
 * setLoginData → login → checkLoginResult → getUserInfo → switchMain. The name and pwd fields
 * carry the input across the asynchronous permission step. The login button is disabled while a
 * request is in flight and re-enabled on each failure path. checkLoginResult writes DEFAULT_ACCID
 * and DEFAULT_ORGID to the default preferences before getUserInfo reads them back, so that order
 * must hold.
 */
package com.seltarix.icm.nczyxy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.req.AccInfoReq;
import com.seltarix.icm.nczyxy.entity.req.CardListInfoReq;
import com.seltarix.icm.nczyxy.entity.req.LoginReq;
import com.seltarix.icm.nczyxy.entity.resp.AccInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.CardListInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.LoginRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.PermissionAbstractUtils;
import com.seltarix.icm.nczyxy.util.PermissionsUtils;
import com.seltarix.icm.nczyxy.util.PhoneInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.push.DeviceService;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled with the stored "MOBILE" value in both onCreate and onNewIntent, so it shows the
     * mobile number of the last successful login.
     */
    private TextView m_tvLoginName; // 用户名
    private EditText m_etLoginPwd; // 密码
    private ToggleButton m_btnShowPassword;
    /**
     * Reassigned to the default SharedPreferences in several methods. getUserInfo's callback also
     * uses it to read and write the notice counters.
     */
    private SharedPreferences preferences;
    /**
     * Starts as "no" and is handed to SharedPreferencesUtil.setIsHaveThird by switchMain; only
     * loadData sets it to "yes", when a card has type "06".
     */
    private String isHaveThird = "no";
    private Button m_btnLogin; // 登陆
    /**
     * Shown when login sends its request and hidden on every response path. Dismissed in onDestroy
     * so its window does not outlive the activity.
     */
    private ICMProgressDialog m_pDialog;// 进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        // 关闭推送服务
        Intent intent = new Intent(this, DeviceService.class);
        // The push service is stopped whenever the login screen is created.
        stopService(intent);
        m_btnLogin = (Button) findViewById(R.id.login_btn);
        m_btnLogin.setOnClickListener(this);
        TextView forget = (TextView) findViewById(R.id.login_forget);
        forget.setOnClickListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "MOBILE" is written by checkLoginResult after a successful login. Before any login it
        // falls back to an empty string, so the field starts blank.
        String lastUser = preferences.getString("MOBILE", "");
        m_tvLoginName = (TextView) findViewById(R.id.login_name);
        /**
         * 设置最近登录用户的手机号码
         */
        m_tvLoginName.setText(lastUser);
        m_etLoginPwd = (EditText) findViewById(R.id.login_pwd);
        TextView m_fastReg = (TextView) findViewById(R.id.fast_reg);

        m_fastReg.setOnClickListener(this);
        m_btnShowPassword = (ToggleButton) findViewById(R.id.isShowPassword);
        m_pDialog = new ICMProgressDialog(this);
        // The dialog stays shown across both the login and account-info requests. It is hidden
        // only when one of them ends.
        m_pDialog.setTitle(R.string.progress_dialog_login);

        // On KitKat (API 19) and above, the status bar is made translucent and tinted with the
        // gray background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_bg_gray);// 通知栏所需颜色
        }

        // Keeps the password field in the default typeface, whatever typeface its input type would
        // otherwise give it.
        m_etLoginPwd.setTypeface(Typeface.DEFAULT);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance receiving a new intent does not run onCreate again. So the intent
        // is replaced here and the saved mobile number is reloaded into the name field.
        setIntent(intent);
        String lastUser = preferences.getString("MOBILE", "");
        /**
         * 设置最近登录用户的手机号码
         */
        m_tvLoginName.setText(lastUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending toast so it does not keep showing after the screen is left.
        ToastUtil.cancelToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }

    protected void initView() {
        // When checked, the toggle shows the password as plain text; when unchecked, it masks it
        // again.
        m_btnShowPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            m_etLoginPwd
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            // The input type is changed first, then the cursor is moved to the end
                            // of the existing text, so typing continues after what was already
                            // entered.
                            m_etLoginPwd.setSelection(m_etLoginPwd.getText()
                                    .length());
                        } else {
                            m_etLoginPwd
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            m_etLoginPwd.setSelection(m_etLoginPwd.getText()
                                    .length());
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fast_reg: // 注册用户 注册
                switchToRegister();
                break;
            case R.id.login_forget: // 忘记密码
                startActivity(new Intent(this, ResetPwdStep1Activity.class));
                break;
            case R.id.login_btn: // 登录按钮操作
                // With no network, only a toast is shown and the button is never disabled.
                if (InternetUtil.isNetWorking(this)) {
                    // Disabled to block repeat taps while validation and the requests run. Every
                    // early return below, and every later failure path, turns it back on.
                    m_btnLogin.setEnabled(false);
                    name = m_tvLoginName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.showToast(this, R.string.error_empty_account);
                        m_tvLoginName.requestFocus();
                        m_btnLogin.setEnabled(true);
                        return;
                    }
                    // Accepts one or more ASCII letters or digits only. "abc123" passes; "user_1"
                    // or "138 0013" fail, on the underscore and the inner space.
                    if (!name.matches("^[\\da-zA-Z]+$")) {
                        ToastUtil.showToast(this, R.string.error_wrong_account);
                        m_tvLoginName.requestFocus();
                        m_btnLogin.setEnabled(true);
                        return;
                    }
                    // Trimmed like the account, so leading and trailing spaces are never sent as
                    // part of the password.
                    pwd = m_etLoginPwd.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtil.showToast(this, R.string.error_empty_pwd);

                        m_etLoginPwd.requestFocus();
                        m_btnLogin.setEnabled(true);
                        return;
                    }
                    // READ_PHONE_STATE is requested because setLoginData reads the device id
                    // through PhoneInfo. setLoginData runs only from the grant callback.
                    String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                    PermissionsUtils.getInstance().chekPermissions(this, permissions, new PermissionAbstractUtils() {
                        @Override
                        public void PassPermissons() {
                            setLoginData();
                        }

                        @Override
                        public void ForbitPermissons() {
                            // When the permission is refused, the button is re-enabled so the user
                            // can try again after granting it.
                            m_btnLogin.setEnabled(true);
                            ToastUtil.showToast(LoginActivity.this, getString(R.string.lable_open_permission), Toast.LENGTH_SHORT);
                        }
                    });

                } else {
                    ToastUtil.showToast(this, R.string.net_error);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置登录数据
     */
    public void setLoginData() {
        String type = "";
        // An account of exactly 11 characters is sent as type "0", anything else as "1". For
        // example, "12345678901" gives "0" and "abc123" gives "1".
        if (name.length() == 11) {
            type = "0";
        } else {
            type = "1";
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Sends the password bytes as Base64 with no line breaks, for example "abc" becomes
        // "YWJj". The plain value is still kept in the pwd field.
        String encodedPwd = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
        LoginReq loginreq = new LoginReq();
        loginreq.setLGNVALUE(name);
        loginreq.setLGNPWD(encodedPwd);
        loginreq.setLGNTYPE(type);
        // The organisation id is left empty here; checkLoginResult stores the one the server
        // returns.
        loginreq.setORGID("");
        loginreq.setLibID(SharedPreferencesUtil.takeLIBid());
        PhoneInfo info = new PhoneInfo(this);
        loginreq.setMacAddress(info.getMACAddress());
        loginreq.setImei(info.getDeviceId());
        loginreq.setAppName(info.getAPPName());
        // The keyboard is closed before login shows the progress dialog.
        hideSoftInput(new View[]{m_tvLoginName, m_etLoginPwd});
        login(loginreq);
    }


    /**
     * 授权检查的回调接口
     */
    PermissionsUtils.IPermissionsResult permissionsResultCamera = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            setLoginData();
        }

        @Override
        public void forbitPermissons() {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(LoginActivity.this,getString(R.string.lable_open_permission),Toast.LENGTH_SHORT);
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionsUtils so it can call the PassPermissons or
        // ForbitPermissons callback registered in onClick.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 首先获取输入法管理器，接着再获取 window。最后调用隐藏
     */
    private void hideSoftInput(View[] views) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each view's window token is used to close any soft keyboard attached to that window.
        for (View v : views)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 登录请求
     *
     * @param loginreq
     */
    public void login(LoginReq loginreq) {
        // 显示进度对话框
        m_pDialog.show();

        // The request body is the Gson JSON of the LoginReq. The URL is REQURL followed by the
        // "login_url" entry read by ConfigUtil.
        Gson gson = new Gson();
        String json = gson.toJson(loginreq);
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "login_url"), json, new HttpCallBack<LoginRsp>() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, String result, LoginRsp mLoginRsp) {
                // On success the dialog is left showing, because getUserInfo's callback hides it.
                // On a rejected login it is hidden here and the button is re-enabled.
                if (checkLoginResult(mLoginRsp)) {
                    getUserInfo(mLoginRsp);
                } else {
                    m_btnLogin.setEnabled(true);
                    m_pDialog.hide();
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers,
                                  Throwable error, String message, LoginRsp mLoginRsp) {

                // The base class handling runs first, then the generic server-error toast, and the
                // button is unlocked.
                super.onFailure(responseCode, headers, error, message, mLoginRsp);
                ToastUtil.showToast(LoginActivity.this, R.string.string_server_error);
                m_pDialog.hide();
                m_btnLogin.setEnabled(true);
            }
        });
    }

    /**
     * 检查返回信息
     *
     * @param mLoginRsp
     * @return boolean
     */
    public boolean checkLoginResult(LoginRsp mLoginRsp) {
        // Returns true only when RETCODE is "AAAAAAA", ISPASS is not "false" and DEFAULTRESETPWD
        // is null or "1". Every false path re-enables the login button. A null or empty code skips
        // the first three branches and ends in the last one.
        String errorCode = mLoginRsp.getRETCODE();
        // 登录成功跳转
        if (errorCode != null && errorCode.equals("AAAAAAA")) {
            String ispass = mLoginRsp.getISPASS();
            String defaultresetpwd = mLoginRsp.getDEFAULTRESETPWD();
            // With ISPASS "false", GETMAXFAILDNUM "true" shows one fixed message. Otherwise the
            // toast puts FAILEDNUM and LASTTESTNUM between four string resources.
            if (ispass != null && "false".equals(ispass)) {
                String maxLogin = mLoginRsp.getGETMAXFAILDNUM();
                if (maxLogin != null && "true".equals(maxLogin)) {
                    ToastUtil.showToast(this, getString(R.string.error_login_server_failure_3));
                } else {
                    String totalNum = mLoginRsp.getLASTTESTNUM();
                    String errorNum = mLoginRsp.getFAILEDNUM();
                    ToastUtil.showToast(this, getString(R.string.error_login_server_failure_1) + errorNum + getString(R.string.error_login_server_failure_1_1) +
                            getString(R.string.error_login_server_failure_1_2) + totalNum + getString(R.string.error_login_server_failure_1_3));
                }
                m_btnLogin.setEnabled(true);
                return false;
            }
            // The account data is stored before the reset-password check below. So even a user
            // sent to change the password has the account id, org id and token saved.
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(this).edit();
            // Each put is followed by apply on the same editor, so each apply also commits the
            // keys put before it.
            editor.putString("DEFAULT_ACCID", mLoginRsp.getACCID()).apply();
            editor.putString("MOBILE", mLoginRsp.getMOBILE()).apply();
            // 存储组织ID
            editor.putString("DEFAULT_ORGID", mLoginRsp.getORGID()).apply();
            editor.putString("DEFAULT_ORG_NAME", mLoginRsp.getORGNAME()).apply();
            editor.putString("DEFAULT_ORG_OFF_AID", mLoginRsp.getAPPIDOF()).apply();
            editor.putString("DEFAULT_ORG_OL_AID", mLoginRsp.getAPPIDOL()).apply();
            editor.putString("TOKEN", mLoginRsp.getToken()).apply();
            // Reads the password again from the field; this local variable hides the pwd field of
            // the same name.
            String pwd = m_etLoginPwd.getText().toString().trim();
            HBApplication.setToken(mLoginRsp.getToken());
            HBApplication.setMOBILENO(mLoginRsp.getMOBILE());
            HBApplication.setAccId(mLoginRsp.getACCID());
            HBApplication.setOrgName(mLoginRsp.getORGNAME());
            HBApplication.setOrgOfflineAID(mLoginRsp.getAPPIDOF());
            HBApplication.setOrgOnLineAID(mLoginRsp.getAPPIDOL());
            HBApplication.setOrgId(mLoginRsp.getORGID());
            // Stores the digest from SharedPreferencesUtil.passwordDigest only when the field is
            // not empty.
            if (!pwd.equals("")) {
                pwd = SharedPreferencesUtil.passwordDigest(pwd);
                editor.putString("LGNPWD", pwd).apply();
            }
            // Any value other than "1" opens UserUpdatePwdActivity and returns false. The caller
            // then hides the dialog and never requests account info, and the login screen stays
            // open.
            if (defaultresetpwd != null && !"1".equals(defaultresetpwd)) {
                startActivity(new Intent(LoginActivity.this,
                        UserUpdatePwdActivity.class));
                m_btnLogin.setEnabled(true);
                return false;
            }
            return true;
        } else if ("HHHHHHH".equals(errorCode)) {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(this, R.string.error_login_server_failure);
            return false;
        } else if (!TextUtils.isEmpty(errorCode)) {
            m_btnLogin.setEnabled(true);
            // A message from SharedPreferencesUtil.getErrorCode takes priority. Only when it is
            // empty are the CAM0201–CAM0205 codes mapped to their own strings; CAM0205 uses
            // login_fail_toast_6.
            String error = SharedPreferencesUtil.getErrorCode(errorCode);
            if (!TextUtils.isEmpty(error)) {
                ToastUtil.showToast(this, error);
                return false;
            } else if ("CAM0201".equals(errorCode)) {
                m_btnLogin.setEnabled(true);
                ToastUtil.showToast(this, R.string.login_fail_toast_1);
                return false;
            } else if ("CAM0202".equals(errorCode)) {
                m_btnLogin.setEnabled(true);
                ToastUtil.showToast(this, R.string.login_fail_toast_2);
                return false;
            } else if ("CAM0203".equals(errorCode)) {
                m_btnLogin.setEnabled(true);
                ToastUtil.showToast(this, R.string.login_fail_toast_3);
                return false;
            } else if ("CAM0204".equals(errorCode)) {
                m_btnLogin.setEnabled(true);
                ToastUtil.showToast(this, R.string.login_fail_toast_4);
                return false;
            } else if ("CAM0205".equals(errorCode)) {
                m_btnLogin.setEnabled(true);
                ToastUtil.showToast(this, R.string.login_fail_toast_6);
                return false;
            } else {
                // An unmapped, non-empty code shows no toast, but the button was already
                // re-enabled above.
                return false;
            }
        } else {
            m_btnLogin.setEnabled(true);
            ToastUtil.showToast(this, R.string.login_fail_toast);
            return false;
        }
    }

    public void noOp() {
    }

    /**
     * 获取用户信息
     *
     * @param mLoginRsp
     */
    @SuppressLint("SimpleDateFormat")
    private void getUserInfo(final LoginRsp mLoginRsp) {
        Gson gson = new Gson();// 解析json数据，使用GSON
        AccInfoReq accInfoReq = new AccInfoReq();
        // Reads the account and organisation ids that checkLoginResult just saved. Run before
        // checkLoginResult, both would fall back to "".
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accInfoReq.setACCID(preferences.getString("DEFAULT_ACCID", ""));
        accInfoReq.setORGID(preferences.getString("DEFAULT_ORGID", ""));
        // 最新通知id（从未请求过通知明细信息时, 该信息为“0”）
        accInfoReq.setINFOID(preferences.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), "0"));
        // 请求通知的开始日期(从未请求过通知明细信息时,该信息取 new Date(0) 的日期)
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The default is new Date(0) formatted in the device time zone. It gives "19700101" at or
        // east of UTC and "19691231" west of it.
        accInfoReq.setSTARTDATE(preferences.getString(HBApplication.getTAG_STARTDATE(),
                sdf.format(new Date(0))));
        accInfoReq.setVERSIONID(String.valueOf(ConfigUtil.getVersionCode(this)));
        String json = gson.toJson(accInfoReq); // 封装对象的json格式返回数据

        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "queryAccInfo_url"), json, new HttpCallBack<AccInfoRsp>() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, String result, AccInfoRsp mRsp) {
                // The dialog is hidden on every success response, whatever its code.
                m_pDialog.hide();
                if ("AAAAAAA".equals(mRsp.getRETCODE())) {
                    String oldAccId = SharedPreferencesUtil.getAccId();
                    String accId = mRsp.getACCID();
                    // For a different account than the stored one, NEWAPPNUM "3" sets the badge
                    // flag and "0" clears the show flag. A null or empty value changes neither.
                    // For the same account the show flag is always cleared.
                    if (!oldAccId.equals(accId)) {
                        String newAppNum = mRsp.getNEWAPPNUM();
                        if (newAppNum != null && !newAppNum.equals("")) {
                            int newNum = Integer.parseInt(newAppNum);
                            if (newNum > 0) {
                                SharedPreferencesUtil.setisBadgeView(true);
                            } else {
                                SharedPreferencesUtil.setisShowBud(false);
                            }
                        }
                    } else {
                        SharedPreferencesUtil.setisShowBud(false);
                    }
                    // Saved after the comparison, so a second login to the same account takes the
                    // else branch above.
                    SharedPreferencesUtil.setAccId(accId);
                    UserInfo info = new UserInfo();
                    info.setACCID(mRsp.getACCID());
                    info.setCERTNO(mRsp.getCERTNO());
                    info.setCERTTYPEID(mRsp.getCERTTYPEID());
                    info.setCERTTYPENAME(mRsp.getCERTTYPENAME());
                    info.setSEX(mRsp.getSEX());
                    info.setMOBILE(mRsp.getMOBILE());
                    info.setACCNAME(mRsp.getACCNAME());
                    info.setNICKNAME(mRsp.getNICKNAME());
                    // ACCSTATE "0" maps to string_21; any other value maps to string_22.
                    if (mRsp.getACCSTATE().equals("0")) {
                        info.setACCSTATE(LoginActivity.this.getString(R.string.string_21));
                    } else {
                        info.setACCSTATE(LoginActivity.this.getString(R.string.string_22));
                    }
                    info.setACCCODE(mRsp.getACCCODE());
                    info.setINFONUM(mRsp.getINFONUM());
                    info.setUPCERTTYPEID(mRsp.getUPCERTTYPEID());
                    info.setUPCERTNO(mRsp.getUPCERTNO());
                    // These four flags come from the earlier login response, not from this
                    // account-info response.
                    String gSonOL = mLoginRsp.getACCOUNTOL();
                    String gSonCLS1 = mLoginRsp.getACCOUNTCLS1();
                    String gSonCLS3 = mLoginRsp.getACCOUNTCLS3();
                    String osState = mLoginRsp.getOFFSTATE();
                    // 根据账户状态标志确定页面类型
                    String pageType = "01";
                    if ("0".equals(gSonOL) && "1".equals(osState) && "1".equals(gSonCLS1) && "1".equals(gSonCLS3)) {
                        pageType = "02";
                    }
                    if ("0".equals(gSonOL) && "0".equals(osState) && "1".equals(gSonCLS1) && "1".equals(gSonCLS3)) {
                        pageType = "02";
                    }
                    if ("0".equals(osState) && "1".equals(gSonOL) && "1".equals(gSonCLS1) && "1".equals(gSonCLS3)) {
                        pageType = "03";
                    }
                    if ("0".equals(osState) && "1".equals(gSonOL) && "1".equals(gSonCLS1) && "1".equals(gSonCLS3)) {
                        pageType = "03";
                    }
                    // Menu type "02" is saved whenever CLS1 is "0" and CLS3 is "1", with OL and
                    // OFF each "0" or "1". The four blocks from here cover those four OL/OFF
                    // pairs. In every other case saveMenuType is not called.
                    if ("0".equals(osState) && "0".equals(gSonOL) && "0".equals(gSonCLS1)) {
                        if("1".equals(gSonCLS3)) {
                            SharedPreferencesUtil.saveMenuType("02");
                        }
                        pageType = "01";
                    }
                    if ("0".equals(gSonCLS1)) {
                        if( "1".equals(osState) && "1".equals(gSonCLS3) && "1".equals(gSonOL)){
                            SharedPreferencesUtil.saveMenuType("02");
                        }
                        pageType = "01";
                    }
                    if ("0".equals(gSonCLS1) && "0".equals(gSonOL)) {
                        if( "1".equals(osState) && "1".equals(gSonCLS3)){
                            SharedPreferencesUtil.saveMenuType("02");
                        }
                        pageType = "01";
                    }
                    if ("0".equals(gSonCLS1) && "0".equals(osState)) {
                        if( "1".equals(gSonOL) && "1".equals(gSonCLS3)){
                            SharedPreferencesUtil.saveMenuType("02");
                        }
                        pageType = "01";
                    }
                    if ("0".equals(gSonCLS1) && "0".equals(gSonOL) && "0".equals(gSonCLS3)) {
                        if ("1".equals(osState)){
                            pageType = "01";
                        }
                    }
                    if ("0".equals(gSonOL) && "0".equals(gSonCLS3)) {
                        if ("1".equals(osState) && "1".equals(gSonCLS1)){
                            pageType = "01";
                        }
                    }
                    if ("0".equals(gSonOL) && "0".equals(gSonCLS3)) {
                        if ("1".equals(osState) && "1".equals(gSonCLS1)){
                            pageType = "01";
                        }
                    }
                    if ("0".equals(gSonCLS1) && "0".equals(gSonOL) && "0".equals(gSonCLS3)) {
                        if ("1".equals(osState)){
                            pageType = "01";
                        }
                    }
                    if ("0".equals(gSonCLS3)) {
                        if ("1".equals(gSonOL) && "1".equals(osState) && "1".equals(gSonCLS1)){
                            pageType = "01";
                        }
                    }
                    if ("0".equals(gSonCLS3)) {
                        if ("1".equals(gSonOL) && "1".equals(osState) && "1".equals(gSonCLS1)){
                            pageType = "01";
                        }
                    }
                    if ("0".equals(gSonCLS3)) {
                        if ("1".equals(gSonOL) && "1".equals(osState) && "1".equals(gSonCLS1)){
                            pageType = "01";
                        }
                    }
                    // The page type chosen above is stored under "login"/"pageType".
                    SharedPreferencesUtil.savePageType("login","pageType",pageType);
                    info.setACCOUNTOL(gSonOL);
                    info.setACCOUNTCLS1(gSonCLS1);
                    info.setACCOUNTCLS3(gSonCLS3);
                    info.setBANKACCOUNT(mLoginRsp.getBANKACCOUNT());

                    String noticeNum = mRsp.getINFONUM();
                    // A changed notice count raises the flag and stores the new count. For
                    // example, stored "2" and received "5" gives "true" and stores "5"; a later
                    // login receiving "5" gives "false".
                    if (!noticeNum.equals(preferences.getString(HBApplication.getTAG_NOTICENUM(), "0"))) {
                        preferences.edit().putString(HBApplication.getTAG_NOTICEFLAG(),
                                "true").apply();
                        preferences.edit().putString(HBApplication.getTAG_NOTICENUM(),
                                noticeNum).apply();
                    } else {
                        preferences.edit().putString(HBApplication.getTAG_NOTICEFLAG(),
                                "false").apply();
                    }

                    info.setNEWAPPNUM(mRsp.getNEWAPPNUM());
                    info.setAPPVERSIONFILE(mRsp.getAPPVERSIONFILE());
                    info.setVERSIONNAME(mRsp.getVERSIONNAME());
                    info.setFILELENGTH(mRsp.getFILELENGTH());
                    info.setFILENAME(mRsp.getFILENAME());
                    info.setORGID(mRsp.getORGID());
                    // The user info is published to HBApplication here, before PHOTOPATH is set on
                    // it below.
                    HBApplication.setUserInfo(info);

                    String strAfterPic = mRsp.getPHOTOPATH();

                    SharedPreferencesUtil.storagePhotoPath(strAfterPic);
                    // Keeps only the text after the last "/", so "a/b/c.jpg" becomes "c.jpg". A
                    // path with no "/" gives index -1 + 1 = 0, so the whole string is kept.
                    String PicAfter = strAfterPic.substring(strAfterPic
                            .lastIndexOf("/") + 1);
                    info.setPHOTOPATH(PicAfter);
                    preferences.edit().putString("ACCNAME", info.getACCNAME()).apply();
                    String userPicPath = preferences.getString("USER_PIC_NAME", "");
                    // The completed UserInfo is saved under "login"/"UserInfo".
                    SharedPreferencesUtil.saveCLS1("login", "UserInfo", info);

                    // Stores an empty logout push message before moving to the main screen.
                    SharedPreferencesUtil.saveLogoutPushMsg("RNS_MSGID_QRC", "logoutPushMsg","");
                    switchMain();
                } else if (TextUtils.isEmpty(mRsp.getRETCODE())) {
                    ToastUtil.showToast(LoginActivity.this, R.string.error_login_server_failure);
                    m_btnLogin.setEnabled(true);
                } else {
                    // A mapped message wins; only when it is empty does "CAM0001" get its own
                    // string. Any other code shows nothing, but the button is still re-enabled.
                    String error = SharedPreferencesUtil.getErrorCode(mRsp.getRETCODE());
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtil.showToast(LoginActivity.this, error);
                    } else if ("CAM0001".equals(mRsp.getRETCODE())) {
                        ToastUtil.showToast(LoginActivity.this, R.string.login_fail_toast_5);
                    }
                    m_btnLogin.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers,
                                  Throwable error, String message, AccInfoRsp mAccInfoRsp) {

                // The dialog is hidden before the base handling and the failure toast.
                m_pDialog.hide();
                super.onFailure(responseCode, headers, error, message, mAccInfoRsp);
                ToastUtil.showToast(LoginActivity.this, R.string.error_login_server_failure);
                m_btnLogin.setEnabled(true);
            }
        });

    }

    /**
     * 控制跳转
     */
    private void switchMain() {
        // isHaveThird is "no" here unless loadData has set it to "yes".
        SharedPreferencesUtil.setIsHaveThird(isHaveThird);
        // Called for its effect before MainActivity starts; the result is not kept.
        DBContents.getInstance();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        // The fade is applied after startActivity and finish.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 加载卡列表，判断是否存在第三方账户
     *
     */
    private void loadData() {
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String accId = preferences.getString("DEFAULT_ACCID", "");
        CardListInfoReq mReq = new CardListInfoReq();
        Gson gson = new Gson();
        mReq.setACCID(accId);
        mReq.setORGID(preferences.getString("DEFAULT_ORGID", ""));
        mReq.setQUERYHCEPARAM(false);
        String json = gson.toJson(mReq);
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardList_url"),
                json, new HttpCallBack<CardListInfoRsp>() {

                    @Override
                    public void onSuccess(int responseCode,
                                          Header[] headers, String result,
                                          CardListInfoRsp mCardListInfoRsp) {
                        if (mCardListInfoRsp.getRETCODE().equals("AAAAAAA")) {
                            List<CardInfo> cardList = mCardListInfoRsp
                                    .getRESLIST();
                            for (int i = 0; i < cardList.size(); i++) {
                                CardInfo mCardInfo = cardList.get(i);
                                if ("06".equals(mCardInfo.getACCTOLTYPE())) {
                                    isHaveThird = "yes";
                                }
                            }
                            SharedPreferencesUtil.setIsHaveThird(isHaveThird);
                            DBContents.getInstance();
                            Intent intent = new Intent(LoginActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, Header[] headers,
                                          Throwable error, String message, CardListInfoRsp mCardListInfoRsp) {

                        super.onFailure(responseCode, headers, error, message, mCardListInfoRsp);
                    }
                });
    }

    /*
     * 切换到注册界面
     */
    private void switchToRegister() {
        Intent intent = new Intent(this, RegisterStep1Activity.class);
        // The login screen is not finished, so Back from registration returns here.
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Set in onClick and read later in setLoginData, after the asynchronous permission callback.
     */
    private String name = "";
    private String pwd = "";

    /**
     * Starts at 0, so the first Back press always shows the hint instead of exiting.
     */
    private long exitTime = 0;

    /**
     * 登录界面退出app逻辑：两次按返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second press within 2000 ms exits. For example, presses at t and t+1500 exit; a
            // press at t+2500 shows the hint again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showToast(this, R.string.note_doubleclick_exit);
                exitTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
            // Consuming the event stops the default Back handling from finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        finish();
        // After finishing, background processes of this package are killed and System.exit(0) ends
        // the process.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());
        System.exit(0);
    }

}
