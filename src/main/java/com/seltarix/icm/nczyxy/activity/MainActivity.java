/*
 * Hosts the app's three-tab home screen and runs its background checks: each resume asks the
 * server for a new app version, and the reply either opens the update dialog activity or triggers
 * a SophixManager patch query. onCreate binds DeviceService and starts
 * AppVersionUpdateHandlerService only when ConfigUtil reports them not running. It also registers
 * the newest instance in the static instance field and in PublicWay.activityList, and installs a
 * listener that shows a restart dialog when SophixStubApplication reports a message. The back key
 * needs two presses within two seconds before the process is killed.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.SophixStubApplication;
import com.seltarix.icm.nczyxy.control.BadgeView;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.req.AppVersionReq;
import com.seltarix.icm.nczyxy.entity.resp.AppVersionResp;
import com.seltarix.icm.nczyxy.fragment.CardFragment;
import com.seltarix.icm.nczyxy.fragment.MainFragment;
import com.seltarix.icm.nczyxy.fragment.MeFragment;
import com.seltarix.icm.nczyxy.service.AppVersionUpdateHandlerService;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.Store;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.Util;
import com.seltarix.icm.nczyxy.util.feedback.PublicWay;
import com.seltarix.icm.push.DeviceService;
import com.taobao.sophix.SophixManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 主页界面
 */
public class MainActivity extends BaseActivity {
    /**
     * Tags identify each tab in the FragmentTabHost; they are listed in fragmentTags in the same
     * order as the tab labels, icons and fragment classes below.
     */
    private final String TAG_MAIN_FRAGMENT = "com.seltarix.icm.nczyxy.mainfragment";
    private final String TAG_CARD_FRAGMENT = "com.seltarix.icm.nczyxy.cardfragment";
    private final String TAG_ME_FRAGMENT = "com.seltarix.icm.nczyxy.mefragment";
    private FragmentTabHost fragmentTabHost;
    private BadgeView badgeView;
    /**
     * Set by the first back press and cleared by a timer two seconds later; a second press while
     * it is true kills the process.
     */
    private boolean isExit = false;

    /**
     * Points at the newest created activity so other code can reach it, for example its myHandler;
     * onDestroy clears it only if it still points at this object.
     */
    public static MainActivity instance = null;
    public static final int MESSAGE_UPDATE_VERSION = 1;
    /**
     * These four arrays are read by the same index i in initFragment and getView, so they must
     * stay the same length and order: index 0 is the main tab, 1 the card tab, 2 the "me" tab.
     */
    private String[] fragmentTags = {TAG_MAIN_FRAGMENT, TAG_CARD_FRAGMENT, TAG_ME_FRAGMENT};
    private int[] textIDs = {R.string.main_radio_main, R.string.main_radio_card, R.string.main_radio_me};
    private int[] imageButtonDrawables = {R.drawable.radio_main, R.drawable.radio_card, R.drawable.radio_me};
    private Class[] fragmentArray = {MainFragment.class, CardFragment.class, MeFragment.class};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On KitKat and later the status bar is made translucent and tinted blue through
        // SystemBarTintManager, so the layout draws behind a coloured bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
        }

        // Binding happens only when the service is not already running, so the connection may
        // never be bound; onDestroy therefore wraps unbindService in a try/catch.
        if (!ConfigUtil.isServiceRunning(this)) {
            Intent service = new Intent(this, DeviceService.class);
            bindService(service, connection, BIND_AUTO_CREATE);
        }

        if (!ConfigUtil.isServiceVersionHandlerRunning(this)) {
            startService(new Intent(this, AppVersionUpdateHandlerService.class));
        }

        PublicWay.activityList.add(this);
        instance = this;

        // initFragment must run before resumeBadgeView, because the badge is attached to the tab
        // widget that initFragment creates.
        initFragment();
        resumeBadgeView();

        //申请手机SD卡
        Util.verifyStoragePermissions(this);

        // The listener is static on the application class and captures this activity; onDestroy
        // sets it back to null so it does not outlive the screen. Callbacks may arrive off the
        // main thread, hence runOnUiThread before touching views.
        SophixStubApplication.msgDisplayListener = new SophixStubApplication.MsgDisplayListener() {
            @Override
            public void handle(final String msg) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.updateConsole(msg);
                    }
                });
            }
        };

        // 修改App语言
        changeAppLanguage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublicWay.activityList.remove(this);
        // Another MainActivity may already have replaced instance; only the current owner clears
        // the static fields.
        if (instance == this) {
            instance = null;
            SophixStubApplication.msgDisplayListener = null;
        }
        try {
            unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the language saved by Store to this activity's resources; a null or empty value
     * leaves the system locale unchanged.
     */
    public void changeAppLanguage() {
        String language = Store.getLanguageLocal(this);
        if (language != null && !"".equals(language)) {
            Locale myLocale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * The message text is not shown; any report opens the same restart dialog.
     */
    private void updateConsole(String msg) {
        showForceRestartAppDialog();
    }

    /**
     * The dialog is not cancelable, so its confirm button, which kills the process, is the only
     * way to close it.
     */
    private void showForceRestartAppDialog() {
        View view = View.inflate(MainActivity.this, R.layout.common_activity_dialog_layout, null);
        new AlertDialog.Builder(MainActivity.this).setView(view).setCancelable(false).show();
        View btn = view.findViewById(R.id.confirm_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SophixManager.getInstance().killProcessSafely();
            }
        });
    }

    private DeviceService myService;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            myService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps a direct reference to the bound DeviceService through its binder; it is reset
            // to null when the connection drops.
            myService = ((DeviceService.MyBinder) service).getService();
        }
    };

    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what equals MESSAGE_UPDATE_VERSION (1) start a version check;
            // all others are ignored.
            if (msg.what != MESSAGE_UPDATE_VERSION) {
                return;
            }
            checkArVersion();
        }
    };

    /**
     * Sends the installed version name as JSON with an empty patch code to the configured check
     * URL. Because onResume calls this method, a request goes out on every return to the screen.
     */
    public void checkArVersion() {
        Gson gson = new Gson();
        // Fallback used if the package lookup throws; the exception is swallowed and the request
        // is still sent.
        String versionName = "1.0.00";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        AppVersionReq appVersionReq = new AppVersionReq();
        appVersionReq.setVersionCode(versionName);
        appVersionReq.setPatchCode("");
        final String reqStr = gson.toJson(appVersionReq);

        AsyncHttpHelper asyncHttpHelper = AsyncHttpHelper.getInstance();
        asyncHttpHelper.post(
                this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "isCheckArVersion_url"),
                reqStr,
                new HttpCallBack<AppVersionResp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, AppVersionResp result) {
                        String respCode = result.getRsCode();
                        // The response is acted on only when its code equals the fixed value; any
                        // other or null code makes the reply do nothing.
                        if (null != respCode && respCode.equals("AAAAAAA")) {
                            // 0-手动升级，1-强制升级
                            String flag = result.getInstallType();
                            String remark = result.getRemark();
                            String downloadURL = result.getUrl();
                            // 根据flag决策弹框样式
                            updateApplication(flag, remark, downloadURL, result);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorString, AppVersionResp errorResp) {
                        super.onFailure(statusCode, headers, throwable, errorString, errorResp);
                    }
                }
        );
    }

    /**
     * Picks the action from flag: "0" opens the update dialog as optional, "1" opens it as forced,
     * "3" queries for a patch, and any other value does nothing. The APK path for cases 0 and 1 is
     * the external storage folder plus a name stamped with getTime().
     */
    public void updateApplication(String flag, String remark, String downloadURL, AppVersionResp result) {
        String folder = "";
        File target;
        // 0-手动升级，1-强制升级，3-查询补丁
        if (flag.equals("0")) {
            folder = Environment.getExternalStorageDirectory().getPath() + File.separator + "seltarix" + File.separator + "ICMApp";
            target = new File(folder, "hb_icmapp_" + getTime() + ".apk");
            // 如果包存在则不再弹框
            if (target.exists()) return;
            alertAppVersion(target, remark, downloadURL, false);
        } else if (flag.equals("1")) {
            folder = Environment.getExternalStorageDirectory().getPath() + File.separator + "seltarix" + File.separator + "ICMApp";
            target = new File(folder, "hb_icmapp_" + getTime() + ".apk");
            // 如果包存在则不再弹框
            if (target.exists()) return;
            alertAppVersion(target, remark, downloadURL, true);
        } else if (flag.equals("3")) {
            setQuery();
        }
    }

    /**
     * Formats the current time as yyyyMMddHHmmss, one digit group per field down to seconds, so
     * names built with it change every second.
     */
    public String getTime() {
        SimpleDateFormat curFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return curFormat.format(date);
    }

    public void setQuery() {
        SophixManager.getInstance().queryAndLoadNewPatch();
    }

    @TargetApi(19)
    @Override
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit with a bitwise OR or AND-NOT, leaving the
        // other window flags as they were.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkArVersion();
    }

    /**
     * Adds a white "new" badge on tab index 2 only when SharedPreferencesUtil says it should show;
     * otherwise badgeView stays null.
     */
    private void resumeBadgeView() {
        if (SharedPreferencesUtil.isBadgeView()) {
            badgeView = new BadgeView(this, fragmentTabHost.getTabWidget(), 2);
            badgeView.setText("new");
            badgeView.setTextSize(8);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setBadgePosition(2);
            badgeView.setAlpha(1);
            badgeView.setBadgeMargin(32, 32);
        }
    }

    @SuppressWarnings("ResourceType")
    private void initFragment() {
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must be called with the fragment manager and container before any tab is added.
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.fragment_container);
        fragmentTabHost.getTabWidget().setDividerDrawable(null); //去除默认分隔线

        for (int i = 0; i < fragmentTags.length; i++) {
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(fragmentTags[i]).setIndicator(getView(i));
            fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        // This click listener replaces the tab's default one, so it must switch to tab 2 itself
        // before hiding the badge and storing that it was seen.
        fragmentTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentTabHost.setCurrentTab(2);
                //点击后隐藏角标
                if (badgeView != null) {
                    badgeView.hide();
                    SharedPreferencesUtil.setisShowBud(false);
                }
            }
        });
    }

    /**
     * Opens DialogShowUpdateActivity with the download URL, remark, forced flag and target path as
     * extras, unless ConfigUtil reports that activity already on top; this keeps repeated checks
     * from stacking several dialogs.
     */
    public void alertAppVersion(File target, String remark, String downloadURL, boolean isForceUpdate) {
        // 如果更新弹框在最前面，则继续不显示，防止点击多次显示多个弹框
        boolean isExit = ConfigUtil.isMainActivityTop(this, DialogShowUpdateActivity.class);
        if (!isExit) {
            Intent intent = new Intent(this, DialogShowUpdateActivity.class);
            intent.putExtra("downloadURL", downloadURL);
            intent.putExtra("remark", remark);
            intent.putExtra("isForce", isForceUpdate);
            intent.putExtra("filePath", target.toString());
            startActivity(intent);
        }
    }

    /***
     * 安装APK
     *
     * @return MIMETYPE
     */
    public static String getMIMEType(File file) {
        String type = "*/*";
        String fName = file.getName();
        // 取得扩展名
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length());
        // apk
        if (end.equals("apk"))
            return "application/vnd.android.package-archive";
        else
            return type;
    }

    /*
     * 定义一个布局
     */
    private View getView(int position) {
        // Inflates one tab indicator and fills its icon and label from the arrays at the given
        // index.
        View tab_item_menu = View.inflate(this, R.layout.menutabcontent, null);
        ImageView indicator = (ImageView) tab_item_menu.findViewById(R.id.image);
        TextView title = (TextView) tab_item_menu.findViewById(R.id.text);
        indicator.setImageDrawable(getResources().getDrawable(imageButtonDrawables[position]));
        title.setText(getString(textIDs[position]));
        return tab_item_menu;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled; key repeats from a held button fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitBy2Click();      // 调用双击退出函数
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {

        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.showToast(this, R.string.note_doubleclick_exit, Toast.LENGTH_SHORT);
            TimerTask task = null;
            task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            };
            // A fresh Timer runs the reset on its own thread after 2000 ms; a second press before
            // then reaches the else branch.
            new Timer().schedule(task, 2000); // 2秒后重置退出标志
        } else {
            SophixManager.getInstance().killProcessSafely();

        }
    }
}
