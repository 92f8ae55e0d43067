/*
 * Runs the splash screen: it loads the launcher fragment, asks for runtime permissions and
 * refreshes the cached error-code table in parallel. Once permissions are granted and a network is
 * present, it downloads client certificates if none are marked as stored. It then either loads the
 * account from the server and opens MainActivity, or opens LoginActivity. Login state is read from
 * default SharedPreferences and copied into HBApplication statics, which the later requests read
 * back. Every exit to the next screen is delayed by SHOW_TIME_MIN so the splash stays up for at
 * least that long.
 */
package com.seltarix.icm.nczyxy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.entity.req.AccInfoReq;
import com.seltarix.icm.nczyxy.entity.req.AppRegisterInfo;
import com.seltarix.icm.nczyxy.entity.req.ErrorCodeInfoReq;
import com.seltarix.icm.nczyxy.entity.resp.AccInfoRsp;
import com.seltarix.icm.nczyxy.entity.resp.ErrorCodeInfoRsp;
import com.seltarix.icm.nczyxy.fragment.LauncherNoGuideFragment;
import com.seltarix.icm.nczyxy.lan.LocalManageUtil;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.FileUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.PermissionsUtils;
import com.seltarix.icm.nczyxy.util.PhoneInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app启动界面<br>
 * 此Activity是App启动时的闪屏界面，会执行相关初始化操作，并申请所需权限。
 */

@SuppressLint("Override")
public class LaunchActivity extends FragmentActivity {


    /**
     * Delay in milliseconds before leaving the splash for the main or login screen.
     */
    private final int SHOW_TIME_MIN = 1000;

    private long start;
    private long end;

    /**
     * Set in onCreate before the permission check starts; downLoadCert needs it for PhoneInfo and
     * for writing the certificate files.
     */
    private Context mcontext;
    /**
     * Created on the main thread during construction; used only to post the delayed process exit
     * after a permission refusal.
     */
    private Handler HandlerStop = new Handler();
    private List<CardInfo> cardList;


    /**
     * Non-cancelable prompt shown when the certificate request returns a non-success code: "yes"
     * runs downLoadCert again and "no" closes the splash. The int argument does not affect the
     * dialog.
     */
    public void showDialog(int i, String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.lable_notice1).setCancelable(false);
        builder.setMessage(content);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //下载证书
                downLoadCert();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.create().show();
    }

    /**
     * Non-cancelable dialog with a single button that closes the splash, used when no network is
     * available or the certificate request fails outright.
     */
    public void showDialogError(int i, String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.lable_notice1).setCancelable(false);
        builder.setMessage(content);

        builder.setPositiveButton(R.string.string_dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_launch);
        // Starts a service using HBApplication as the component class before any network call is
        // made.
        startService(new Intent(this, HBApplication.class));
        mcontext = this;
        LauncherNoGuideFragment mLauncherFragment = new LauncherNoGuideFragment();
        // The fragment supplies the visible splash content; this activity has no other UI.
        getSupportFragmentManager().beginTransaction().add(R.id.launcher_fragment_container, mLauncherFragment).commit();

        //权限
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA
        };
        // The result arrives through permissionsResult, either passPermissons, which drives the
        // whole launch flow, or forbitPermissons.
        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
        // Runs regardless of the permission outcome, so the error-code table can refresh even when
        // the app is about to exit.
        setErrorCode();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system grant results to the permission helper that began the request in
        // onCreate.
        PermissionsUtils.getInstance().onRequestPermissionsResult(LaunchActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * Callback that decides the launch path once the permission check completes.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            if(InternetUtil.isNetWorking(LaunchActivity.this)){

                // The URL literal contains "https", so the flow goes through the certificate check
                // before looking at login state.
                if("https://203.0.113.10:1443".contains("https")){
                    // The stored flag is read here before isLoggedIn rewrites it from LIB_ID. A
                    // first launch with no flag downloads certificates, and downLoadCert then goes
                    // straight to login.
                    if(SharedPreferencesUtil.takeIsDownCert()){
                        if(isLoggedIn()){
                            getUserInfo();
                        }
                        else{
                            //未登录
                            switchLogin();
                        }
                    }else{
                        //加载证书
                        downLoadCert();
                    }
                }else{
                    if(isLoggedIn()){
                        getUserInfo();
                    }
                    else{
                        //未登录
                        switchLogin();
                    }
                }
            }else{
                // Without a network the app cannot continue; confirming the dialog finishes the
                // activity.
                showDialogError(0,getString(R.string.string_no_internet));
            }
        }

        @Override
        public void forbitPermissons() {
            // Language flag 1 gives English and 2 gives Chinese. Any other value gives Chinese
            // only when the locale country is "CN" and keeps the English default otherwise.
            int mLanguageFlg = LocalManageUtil.getSetLanguageLocaleInt(LaunchActivity.this);
            String msg = "Please go to Settings page to switch on the permissions of the application.";
            if(mLanguageFlg == 1){
                msg = "Please go to Settings page to switch on the permissions of the application.";
            }else if(mLanguageFlg == 2){
                msg = "请到设置页面打开应用所需要的权限";
            }else if("CN".equals(LocalManageUtil.getLocale().getCountry())){
                msg = "请到设置页面打开应用所需要的权限";
            }

            ToastUtil.showToast(LaunchActivity.this,msg,Toast.LENGTH_SHORT);
            // The toast shows first, then the process is killed five seconds later through
            // runnable.
            HandlerStop.postDelayed(runnable,5000);// 时间为： 5 秒
        }
    };

    /**
     * Ends the app by killing its own process and then calling System.exit; any exception is only
     * printed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                int myPid = android.os.Process.myPid();
                android.os.Process.killProcess(myPid);
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Launch activity", "Launch activity on resume called");
    }


    //查询登录状态并设置该状态
    private boolean isLoggedIn() {
        // Returns false only when DEFAULT_ACCID is empty. Otherwise it copies the saved session
        // fields into HBApplication and returns true, so it must run before getUserInfo, which
        // reads those statics.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String DEFAULT_ACCID = preferences.getString("DEFAULT_ACCID", "");
        if (DEFAULT_ACCID.equals("")) {
            return false;
        }
        String DEFAULT_TOKEN = preferences.getString("TOKEN", "");
        String DEFAULT_ORGID = preferences.getString("DEFAULT_ORGID", "");
        String DEFAULT_ORG_NAME = preferences.getString("DEFAULT_ORG_NAME", "");
        String MOBILENO = preferences.getString("MOBILE", "");
        String DEFAULT_ORG_OL_AID = preferences.getString("DEFAULT_ORG_OL_AID", "");
        String DEFAULT_ORG_OFF_AID = preferences.getString("DEFAULT_ORG_OFF_AID", "");
        String LIB_ID = preferences.getString("LIB_ID", "");
        // LIB_ID is not copied here; it goes to SharedPreferencesUtil below instead.
        HBApplication.setAccId(DEFAULT_ACCID);
        HBApplication.setToken(DEFAULT_TOKEN);
        HBApplication.setOrgId(DEFAULT_ORGID);
        HBApplication.setOrgName(DEFAULT_ORG_NAME);
        HBApplication.setMOBILENO(MOBILENO);
        HBApplication.setOrgOfflineAID(DEFAULT_ORG_OFF_AID);
        HBApplication.setOrgOnLineAID(DEFAULT_ORG_OL_AID);

        // Syncs the certificate-downloaded flag with the presence of a LIB_ID. An empty one marks
        // certificates as not downloaded but still reports the user as logged in.
        if (LIB_ID.equals("")) {
            SharedPreferencesUtil.storageIsDownCert(false);
            return true;
        } else {
            SharedPreferencesUtil.storageLIBid(LIB_ID);
            SharedPreferencesUtil.storageIsDownCert(true);
            return true;
        }
    }


    //app错误码表刷新
    public void setErrorCode() {
        // Defaults to "CN", so any flag other than 1 gives "CN" whatever the locale country. For
        // example, flag 0 with country "US" still sends "CN".
        String mlanguage = "CN";
        int mLanguageFlg = LocalManageUtil.getSetLanguageLocaleInt(this);
        if(mLanguageFlg == 1){
            mlanguage = "EN";
        }else if(mLanguageFlg == 2){
            mlanguage = "CN";
        }else if("CN".equals(LocalManageUtil.getLocale().getCountry())){
            mlanguage = "CN";
        }

        Gson gson = new Gson();

        ErrorCodeInfoReq errorCodeInfoReq = new ErrorCodeInfoReq();
        errorCodeInfoReq.setLANGUAGE(mlanguage);

        // An empty REFRESHDATE asks the server for the full table. It is sent when nothing is
        // cached or when the cached table is in another language, such as cached "EN" while "CN"
        // is wanted.
        String refreshdate = SharedPreferencesUtil.getErrorCode("REFRESHDATE");
        if(TextUtils.isEmpty(refreshdate)){
            errorCodeInfoReq.setREFRESHDATE("");
        }else{
            String language = SharedPreferencesUtil.getErrorCode("LANGUAGE");
            if(!language.equals(mlanguage)){
                errorCodeInfoReq.setREFRESHDATE("");
            }else{
                errorCodeInfoReq.setREFRESHDATE(refreshdate);
            }
        }
        String data1 = gson.toJson(errorCodeInfoReq);
        final  String finalLanguage = mlanguage;
        // Asynchronous; the response may arrive after the splash has already moved on, and it only
        // updates the cached table.
        AsyncHttpHelper
                .getInstance()
                .post(LaunchActivity.this,
                        HBApplication.REQURL
                                + ConfigUtil.getPropertiesURL(this,
                                "getErrorCode"), data1,
                        new HttpCallBack<ErrorCodeInfoRsp>() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, String responseString,
                                                  ErrorCodeInfoRsp obj) {
                                String RETCODE = obj.getRETCODE();
                                // Only the success code updates the cache; any other code, a null
                                // list or an empty list leaves the old table and its REFRESHDATE
                                // in place.
                                if (RETCODE!=null&&RETCODE.equals("AAAAAAA")) {
                                    HashMap<String, String> list = obj.getRESLIST();
                                    if(list==null){
                                        return;
                                    }
                                    // The old table is cleared only when replacement data exists,
                                    // then the new date and language are stored so the next launch
                                    // can request an incremental refresh.
                                    if(list.size()>0){//有数据清除原有数据
                                        SharedPreferencesUtil.clearErrorCode();
                                        SharedPreferencesUtil.setErrorCode("REFRESHDATE", obj.getREFRESHDATE());
                                        SharedPreferencesUtil.setErrorCode("LANGUAGE", finalLanguage);
                                    }else{
                                        return;
                                    }
                                    // Each message is stored under its error code as the key, and
                                    // getUserInfo later looks up RETCODE values here to show
                                    // localized text.
                                    for (Map.Entry<String, String> entry : list.entrySet()) {
                                        SharedPreferencesUtil.setErrorCode(entry.getKey(), entry.getValue());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  String responseString, ErrorCodeInfoRsp obj) {
                                super.onFailure(statusCode, headers, throwable,
                                        responseString, obj);
                            }
                        });
    }


    //下载证书
    private void downLoadCert() {
        // Registers the device using app name, version, device id and MAC address, then stores the
        // returned library id and certificate material. On success it always goes to login,
        // because LIB_ID and the session were not both present before.
        PhoneInfo phoneInfo = new PhoneInfo(mcontext);
        Gson gson = new Gson();
        AppRegisterInfo appRegisterInfo = new AppRegisterInfo();
        appRegisterInfo.setAppName(phoneInfo.getAPPName());
        appRegisterInfo.setAppVersion(phoneInfo.getAPPVersion());
        appRegisterInfo.setImei(phoneInfo.getDeviceId());
        appRegisterInfo.setMacAddress(phoneInfo.getMACAddress());

        final String data1 = gson.toJson(appRegisterInfo);
        AsyncHttpHelper.getInstance().post(LaunchActivity.this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "downLoadcert_url"),
                data1, new HttpCallBack<HashMap<String, String>>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, HashMap<String, String> obj) {
                        // Success requires RETCODE "AAAAAAA"; any other code opens the retry
                        // dialog.
                        if (obj.get("RETCODE").equals("AAAAAAA")) {
                            //libId
                            String libId = obj.get("libId");
                            // The library id is kept in three places: the SharedPreferencesUtil
                            // store, LIB_ID in default preferences (which isLoggedIn reads on
                            // later launches), and HBApplication.
                            SharedPreferencesUtil.storageLIBid(libId);
                            PreferenceManager.getDefaultSharedPreferences(LaunchActivity.this).edit().putString("LIB_ID", libId).apply();
                            HBApplication.setLibID(libId);
                            //证书内容
                            String caKey = obj.get("appServerCertificate");
                            String client = obj.get("clientCertificate");
                            String privatekey = obj.get("clientPrivateKey");
                            // The server sends bare certificate bodies, which are wrapped in PEM
                            // BEGIN/END lines here. The private key is saved exactly as received.
                            caKey = "-----BEGIN CERTIFICATE-----\n" + caKey + "\n-----END CERTIFICATE-----";
                            client = "-----BEGIN CERTIFICATE-----\n" + client + "\n-----END CERTIFICATE-----";
                            try {
                                // The downloaded flag is set only after all three files are
                                // written. switchLogin still runs if encoding throws, leaving the
                                // flag unset so the next launch downloads again.
                                FileUtil.saveFile("ca_hbsys.crt", caKey.getBytes("UTF-8"), mcontext);
                                FileUtil.saveFile("myclient.crt", client.getBytes("UTF-8"), mcontext);
                                FileUtil.saveFile("myclient.key", privatekey.getBytes("UTF-8"), mcontext);
                                Log.e("myclient.crt:", new String(client.getBytes("UTF-8")));
                                Log.e("ca_hbsys.crt:", new String(caKey.getBytes("UTF-8")));
                                SharedPreferencesUtil.storageIsDownCert(true);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            //跳转登录页
                            switchLogin();

                        } else {
                            // A non-success code gives a retry prompt rather than an exit.
                            showDialog(2, getString(R.string.string_cert_error));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, HashMap<String, String> obj) {
                        super.onFailure(statusCode, headers, throwable, responseString, obj);
                        throwable.printStackTrace();
                        // A transport failure ends with a dialog that closes the splash; no retry
                        // is offered.
                        showDialogError(2, getString(R.string.string_server_error));
                    }
                });
    }


    /**
     * Requests the account profile using the session values loaded by isLoggedIn. On success it
     * caches the profile and opens MainActivity. On a server error code it opens LoginActivity. On
     * a transport failure it falls back to the last cached profile.
     */
    @SuppressLint("SimpleDateFormat")
    private void getUserInfo() {
        Gson gson = new Gson();
        AccInfoReq account = new AccInfoReq();
        account.setACCID(HBApplication.getAccId());
        account.setORGID(HBApplication.getOrgId());
        //消息的ID号
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The id of the latest notification received, or "0" when none is stored.
        account.setINFOID(sp.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), "0"));
        // With no saved start date it sends the epoch formatted as yyyyMMdd in the device time
        // zone, which is 19700101 in zones at or east of UTC.
        String startday = sp.getString(HBApplication.getTAG_STARTDATE(), (new SimpleDateFormat("yyyyMMdd")).format(new Date(0)));
        account.setSTARTDATE(startday);
        account.setVERSIONID(String.valueOf(ConfigUtil.getVersionCode(this)));
        final String data1 = gson.toJson(account);
        start = new Date().getTime();
        AsyncHttpHelper.getInstance().post(LaunchActivity.this, HBApplication.REQURL +
                        ConfigUtil.getPropertiesURL(this, "queryAccInfo_url"), data1,
                new HttpCallBack<AccInfoRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, AccInfoRsp obj) {
                        // Any RETCODE other than "AAAAAAA" goes to the error branch below and then
                        // to login.
                        if (obj.getRETCODE().equals("AAAAAAA")) {
                            UserInfo info = new UserInfo();
                            info.setACCID(obj.getACCID());
                            info.setCERTNO(obj.getCERTNO());
                            info.setCERTTYPEID(obj.getCERTTYPEID());
                            info.setCERTTYPENAME(obj.getCERTTYPENAME());
                            info.setSEX(obj.getSEX());
                            info.setMOBILE(obj.getMOBILE());
                            info.setACCNAME(obj.getACCNAME());
                            info.setNICKNAME(obj.getNICKNAME());
                            String status;
                            // ACCSTATE "0" maps to string_21 and every other value to string_22;
                            // the stored profile keeps the localized text, not the code.
                            if (obj.getACCSTATE().equals("0")) {
                                status = getString(R.string.string_21);
                            } else {
                                status = getString(R.string.string_22);
                            }
                            info.setACCSTATE(status);
                            info.setACCCODE(obj.getACCCODE());
                            info.setINFONUM(obj.getINFONUM());

                            // A notice count different from the stored one, for example "5"
                            // against a stored "3", sets the new-notice flag to "true" and stores
                            // "5". An equal count resets the flag to "false".
                            String mNewNoticeNum = obj.getINFONUM();
                            if(!mNewNoticeNum.equals(sp.getString(HBApplication.getTAG_NOTICENUM(), "0"))){
                                sp.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "true").apply();
                                sp.edit().putString(HBApplication.getTAG_NOTICENUM(), mNewNoticeNum).apply();
                            }else{
                            //将通知是否有新通知标识设为false
                                sp.edit().putString(HBApplication.getTAG_NOTICEFLAG(), "false").apply();
                            }

                            // The badge is considered only when the returned account differs from
                            // the stored one. An empty or null NEWAPPNUM changes nothing, and a
                            // non-numeric value makes parseInt throw.
                            if(!SharedPreferencesUtil.getAccId().equals(obj.getACCID())){
                                String newappnum = obj.getNEWAPPNUM();
                                if(newappnum!=null&&!newappnum.equals("")){
                                    if(Integer.parseInt(newappnum)>0){
                                        SharedPreferencesUtil.setisBadgeView(true);
                                    }else{
                                        SharedPreferencesUtil.setisShowBud(false);
                                    }
                                }
                            }else{
                                SharedPreferencesUtil.setisShowBud(false);
                            }
                            // Stored after the comparison above, so the next launch compares
                            // against this account.
                            SharedPreferencesUtil.setAccId(obj.getACCID());
                            info.setNEWAPPNUM(obj.getNEWAPPNUM());
                            info.setAPPVERSIONFILE(obj.getAPPVERSIONFILE());
                            info.setVERSIONNAME(obj.getVERSIONNAME());
                            info.setFILELENGTH(obj.getFILELENGTH());
                            info.setFILENAME(obj.getFILENAME());
                            HBApplication.setUserInfo(info);
                            String photoPath = obj.getPHOTOPATH();
                            // Keeps only the file name after the last '/', so "a/b/c.jpg" gives
                            // "c.jpg". A path with no '/' is kept whole, because lastIndexOf
                            // returns -1 and the substring starts at 0.
                            String photoName = photoPath.substring(photoPath.lastIndexOf('/') + 1);
                            info.setPHOTOPATH(photoName);
                            // The serialized profile is what onFailure restores when the server
                            // cannot be reached on a later launch.
                            String jsonStrSerial = new Gson().toJson(info);
                            //将获取的登录账户信息的json串保存
                            sp.edit().putString("USER_INFO", jsonStrSerial).apply();
                            sp.getString("USER_PIC_NAME", "");
                            // Called only on success, so the main screen opens with
                            // HBApplication's user info already set.
                            switchMain();
                        } else {
                            // A message cached by setErrorCode for this RETCODE takes priority.
                            // Otherwise "CAM0001" gets the re-login text and anything else the
                            // generic system error. Every case opens LoginActivity immediately,
                            // without the splash delay.
                            if (!TextUtils.isEmpty(SharedPreferencesUtil.getErrorCode(obj.getRETCODE()))) {
                                ToastUtil.showToast(LaunchActivity.this, SharedPreferencesUtil.getErrorCode(obj.getRETCODE()), Toast.LENGTH_SHORT);
                                startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                if (obj.getRETCODE().equals("CAM0001")) {
                                    ToastUtil.showToast(LaunchActivity.this, getString(R.string.lable_relogin), Toast.LENGTH_SHORT);
                                    startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                                    finish();
                                } else {
                                    ToastUtil.showToast(LaunchActivity.this, getString(R.string.lable_sys_error), Toast.LENGTH_SHORT);
                                    startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                                    finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, AccInfoRsp obj) {
                        super.onFailure(statusCode, headers, throwable, responseString, obj);
                        ToastUtil.showToast(LaunchActivity.this, R.string.server_connection_failed, Toast.LENGTH_SHORT);

                        //如果失败读取json串
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LaunchActivity.this);
                        // Offline fallback: with no cached profile it goes to login, otherwise the
                        // cached profile becomes the current user and the main screen opens.
                        String jsonStrSerial = sp.getString("USER_INFO", "");
                        if (jsonStrSerial.equals("")) {
                            switchLogin();
                            return;
                        }
                        UserInfo userInfo = new Gson().fromJson(jsonStrSerial, UserInfo.class);
                        HBApplication.setUserInfo(userInfo);
                        switchMain();
                    }
                });
    }


    //切换到主页面
    private void switchMain() {
        // The main screen opens SHOW_TIME_MIN after this call, whether the profile came from the
        // server or from the cache.
        end = new Date().getTime();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Creates the DBContents singleton before MainActivity starts.
                DBContents.getInstance();
                startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                finish();
                // Called after finish so the fade applies to the switch from the splash to
                // MainActivity.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, SHOW_TIME_MIN);
    }

    /**
     * Opens the login screen after the same splash delay; used for a first launch, after a
     * certificate download, and when no cached profile exists offline.
     */
    private void switchLogin() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplication(), LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, SHOW_TIME_MIN);
    }

}
