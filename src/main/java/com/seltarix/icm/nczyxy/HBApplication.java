/*
 * Holds process-wide state for the app. onCreate sets up crash handling, the IcmLib library, a
 * shared cookie store, the HCE service list, a Session and the xUtils database config, then loads
 * exception messages on a background thread. Most other members are static fields with getters and
 * setters that screens read and write: token, account, organization and AID values. Several key
 * builders append orgId or accId to tag constants, so stored values are kept per account and
 * organization. setLibID also triggers DeviceService.hceSubscribe.
 */
package com.seltarix.icm.nczyxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.icmlib.IcmLib;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.crash.UncaughtExceptionHandler;
import com.seltarix.icm.nczyxy.util.CrashHandler;
import com.seltarix.icm.nczyxy.util.ExceptionMsgUtil;
import com.seltarix.icm.push.DeviceService;
import com.seltarix.javacard.system.Session;

import cz.msebera.android.httpclient.impl.client.BasicCookieStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.x;

public class HBApplication extends Application {
    public static final int REQUEST_CONNECT_DEVICE = 0x80;
    public static Context mContext;
    public static HBApplication instance;
    public static IcmLib mIcmLib;
    public static DbManager.DaoConfig daoConfig;
    public static List<HostApduService> sList;
    public static Session session;
    public static final String ACCCODE="ACC_CODE";//accCode
    public static final String ACCNAME="ACCNAME";
    public static final String LIB_ID="LIB_ID";
    public static final String RESP_CODE="AAAAAAA";//默认网关应答交易成功
    public static final String TOKEN_ERROR_CODE="FFFFFFF";//token过期
    public static final String CARD_MEDIA_BRACELET = "手环";
    public static final String CARD_MEDIA_CLOUD = "云卡";
    public static final String CARD_MEDIA_IC = "大卡";
    public static final String CARD_MEDIA_MAIN = "主账户";
    /**
     * Not final, so this default Bluetooth address can be replaced at runtime.
     */
    public static String watchBLAddress="B0:B4:48:FA:BF:D2";
    public static final String APP_NAME = "hb_icmapp";
    private static String token;

    // Device
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String TAG_USER_INFO = "USER_INFO";


    /**
     * APP_ID is declared below but is a static field, so this works; it stays null until setAPP_ID
     * is called.
     */
    public static String getAPP_ID() {
        return APP_ID;
    }

    public static void setAPP_ID(String APP_ID) {
        HBApplication.APP_ID = APP_ID;
    }

    public static  String APP_ID ;


    /**
     * Boxed Boolean that starts as false; it becomes null only if a caller passes null, and
     * unboxing it then would throw.
     */
    private static Boolean isSupportPayDevice = false;

    public static Boolean getIsSupportPayDevice() {
        return isSupportPayDevice;
    }

    public static void setIsSupportPayDevice(Boolean isSupportPayDevice) {
        HBApplication.isSupportPayDevice = isSupportPayDevice;
    }



    /**
     * Starts true, so the first read reports a new notice until setNewNoticeTag(false) is called.
     */
    private static boolean isNewNoticeTag = true;

    public static boolean isNewNoticeTag() {
        return isNewNoticeTag;
    }

    public static void setNewNoticeTag(boolean newNoticeTag) {
        isNewNoticeTag = newNoticeTag;
    }

    /**
     * Null until setMap is called; getMap returns the same reference, so a caller that changes the
     * map changes the shared state.
     */
    private static Map<String,CardInfo> map;

    public static Map<String, CardInfo> getMap() {
        return map;
    }

    public static void setMap(Map<String, CardInfo> map) {
        HBApplication.map = map;
    }

    public static String PROJECT = "appserver";
    public static String APP_ND_NAME="esousou.apk";
    /**
     * Built once at class load from the external storage directory.
     */
    public static String APP_PATH= Environment.getExternalStorageDirectory().getPath()+File.separator+"seltarix"+File.separator+"esousou";//apk存放地址
    /**
     * Reads the system property hb.server.url and falls back to the default when it is unset;
     * being final, the value is fixed at class initialization.
     */
    public static final String URL = System.getProperty("hb.server.url", "https://203.0.113.10:1443");//业务服务器地址
    public static final String URL_MQTT = System.getProperty("hb.mqtt.url", "tcp://203.0.113.10:16888");//推送服务器地址
    public static final String URL_IMAGE = System.getProperty("hb.image.url", "https://203.0.113.10:81");
    private static String accId;
    public static final Integer PORT = 443;
    public static final String ENTRY_PATH = "entry_path";
    /**
     * Computed once at class init as URL + "/appserver/"; changing PROJECT later does not update
     * it, but setREQURL replaces it.
     */
    public static String REQURL = URL + "/" + PROJECT + "/";//服务器地址
    private static String MOBILENO;
    private static UserInfo userInfo;
    private static String orgId;
    private static String orgName;
    public static final String TAG_DEFAULT_AID_ONLINE = "DEFAULT_ORG_OL_AID";
    public static final String TAG_DEFAULTACCID = "DEFAULT_ACCID";
    public static final String TAG_CARD_PASSWORD = "CARD_PASSWORD";
    public static final String TAG_DEVICE = "DEVICE";
    public static final String TAG_TOKEN = "TOKEN";
    public static final String TAG_PASSWORD = "LGNPWD";
    public static final String TAG_MOBILE = "MOBILE";
    public static final String TAG_NOTIFICATION_ID = "LATEST_NOTIFICATION_ID";
    public static final String TAG_AGREE_QC = "AGREE_QC";
    public static String EXTRA_DEVICE_NAME = "device_name";
    public static final String TAG_LOAD_LIST = "LOAD_LIST";
    public static final String TAG_SUBSIDY_LIST = "SUBSIDY_LIST";
    public static final String TAG_DEFAULTORGID = "DEFAULT_ORGID";
    public static final String TAG_DEFAULT_AID_OFFLINE = "DEFAULT_ORG_OFF_AID";
    public static final String TAG_DEFAULT_ORG_NAME = "DEFAULT_ORG_NAME";
    public static final String TAG_STARTDATE ="STARTDATE";
    public static final String TAG_WRIST = "WRIST";
    public static final String TAG_PIC_NAME = "USER_PIC_NAME";
    private static String orgOnLineAID;
    private static String orgOfflineAID;
    /**
     * Boxed flag that starts false and is read through getIsDownCert.
     */
    private static Boolean isDownCert = false;

    private static String libID;
    //是否可删除eSIM(单个发卡机构)
    private static  final String TAG_HCE_CAN_SELFDEL = "HCE_CAN_SELFDEL";
    //发卡机构通知数量
    private static final  String TAG_NOTICE_NUM = "NOTICE_NUM";
    private static final  String TAG_NOTICE_FLAG = "NOTICE_FLAG";
    private static String accCode;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object to anything called later in onCreate.
        instance = this;
        // oList exists only after this line, so addActivity_, removeActivity_ and
        // removeALLActivity_ throw a NullPointerException if called before onCreate.
        oList = new ArrayList<Activity>();
        CrashHandler cacrashHandler = CrashHandler.getInstance();
        cacrashHandler.init(this);
        // Installed after CrashHandler.init, so this handler is the default one in effect once
        // onCreate returns.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(getApplicationContext()));
        mIcmLib = new IcmLib();
        mIcmLib.initialize(this);
        // One cookie store for the whole process, shared through the static bStore field.
        bStore = new BasicCookieStore();
        sList = new ArrayList<>();
        mContext = getApplicationContext();
        session = new Session();
        // daoConfig is null until this call, so database code must run after onCreate.
        initDaoConfig();
        // loadAll runs off the main thread and nothing in onCreate waits for it, so early readers
        // may see messages that are not loaded yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExceptionMsgUtil.loadAll();
            }
        }).start();

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static HBApplication getInstance() {
        return instance;
    }

    /**
     * Kept apart from oList; addActivity does not check for duplicates, so adding an activity
     * twice stores it twice.
     */
    private ArrayList<Activity> activityList = new ArrayList<>();

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes each non-null entry but leaves the list unchanged, so the entries stay until
     * removeActivity is called for each.
     */
    public void finishActivities() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static String getToken() {
        return token;
    }

    //保存token
    public static void setToken(String token) {
        HBApplication.token = token;
    }

    /**
     * x.Ext.init must run before the DaoConfig is built. The database is icmapp.db at version 1,
     * WAL is enabled each time it opens, and the upgrade listener is empty, so a version bump runs
     * no migration here.
     */
    private void initDaoConfig() {
        x.Ext.init(this);

        daoConfig = new DbManager.DaoConfig()
                .setDbName("icmapp.db")
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL, 对写入加速提升巨大
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });

    }


    public static String getAccId() {
        return accId;
    }

    public static void setAccId(String accId) {
        HBApplication.accId = accId;
    }

    public static String getUrl() {
        return URL;
    }

    public static String getREQURL() {
        return REQURL;
    }

    public static void setREQURL(String rEQURL) {
        REQURL = rEQURL;
    }

    public static String getMOBILENO() {
        return MOBILENO;
    }

    public static void setMOBILENO(String mOBILENO) {
        MOBILENO = mOBILENO;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        HBApplication.userInfo = userInfo;
    }

    public static String getOrgId() {
        return orgId;
    }

    public static void setOrgId(String orgId) {
        HBApplication.orgId = orgId;
    }

    public static String getOrgName() {
        return orgName;
    }

    public static void setOrgName(String orgName) {
        HBApplication.orgName = orgName;
    }

    /**
     * Services are appended in order; getService returns the first one still registered.
     */
    public void addService(HostApduService hostApduService) {
        sList.add(hostApduService);
    }

    public void removeService(HostApduService hostApduService) {
        sList.remove(hostApduService);
    }

    /**
     * Returns null when the list is empty; for example, after adding A then B and removing A, it
     * returns B.
     */
    public HostApduService getService() {
        return sList.size() > 0 ? sList.get(0) : null;
    }

    public Session getSession() {
        return session;
    }

    public static String getOrgOnLineAID() {
        return orgOnLineAID;
    }

    public static void setOrgOnLineAID(String orgOnLineAID) {
        HBApplication.orgOnLineAID = orgOnLineAID;
    }

    public static String getOrgOfflineAID() {
        return orgOfflineAID;
    }

    public static void setOrgOfflineAID(String orgOfflineAID) {
        HBApplication.orgOfflineAID = orgOfflineAID;
    }

    public static Boolean getIsDownCert() {
        return isDownCert;
    }

    public static void setIsDownCert(Boolean isDownCert) {
        HBApplication.isDownCert = isDownCert;
    }

    public static BasicCookieStore bStore;

    public static String getLibID() {
        return libID;
    }

    /**
     * libID is assigned before DeviceService.hceSubscribe() is called, so anything that call reads
     * through getLibID sees the new value.
     */
    public static void setLibID(String libID) {
        HBApplication.libID = libID;
        DeviceService.hceSubscribe();
    }

    public static String getAccCode() {
        return accCode;
    }

    public static void setAccCode(String accCode) {
        HBApplication.accCode = accCode;
    }

    /**
     * Builds a per-index key; for example, index 2 gives "HCE_CAN_SELFDEL_2".
     */
    public static String getTAG_HCE_CAN_SELFDEL(int index) {
        return TAG_HCE_CAN_SELFDEL +"_"+index;
    }

    /**
     * Uses the current orgId; if orgId is still null, Java string concatenation yields
     * "HCE_CAN_SELFDEL_null".
     */
    public static String getCurTAG_HCE_CAN_SELFDEL() {
        return TAG_HCE_CAN_SELFDEL +"_"+orgId;
    }

    //获取本地消息最晚日期
    public static String getTAG_LATEST_NOTIFICATION() {
        // The key is per account, such as "LATEST_NOTIFICATION_ID_" followed by the accId.
        return TAG_NOTIFICATION_ID +"_"+accId;
    }

    //获取默认启动日期
    public static String getTAG_STARTDATE() {
        return TAG_STARTDATE +"_"+accId;
    }

    //获取本地消息标识
    public static String getTAG_NOTICEFLAG() {
        // The key combines organization and account, as in "NOTICE_FLAG_" + orgId + "_" + accId,
        // so each pair keeps its own flag.
        return TAG_NOTICE_FLAG +"_"+orgId+"_"+accId;
    }

    //获取本地消息数量
    public static String getTAG_NOTICENUM() {
        // Same layout as the flag key, with the NOTICE_NUM prefix.
        return TAG_NOTICE_NUM +"_"+orgId+"_"+accId;
    }

    public static final String ACTION_BROADCAST_PAID_RESULT_ACTION = "com.seltarix.icm.nczyxy.action.ACTION_PAID_RESULT_ACTION";

    private List<Activity> oList;//用于存放所有启动的activity的集合

    /**
     * 添加Activity
     * @param activity
     */
    public void addActivity_(Activity activity){
        // Adds each instance at most once.
        if(!oList.contains(activity)){
            oList.add(activity);//把当前Activity添加到集合中
        }
    }

    /**
     * 杀死单个Activity
     * @param activity
     */
    public void removeActivity_(Activity activity){
        // Acts only on a tracked activity; an untracked one is neither removed nor finished.
        if(oList.contains(activity)){
            oList.remove(activity);//集合中存在该Activity实例，则移除
            activity.finish();//销毁当前Activity
        }
    }

    /**
     * 销毁所有的Activity
     */
    public void removeALLActivity_(){
        // Finishes every tracked activity but does not clear oList, so the finished instances stay
        // in it.
        for (Activity activity:oList) {
            activity.finish();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by onCreate.
        MultiDex.install(this);//运行期间，重新应用dex
    }
    /**
     * Inner class whose callbacks only log whether the online HCE key consumption notice was sent;
     * the error code and message passed to onFailure are not logged.
     */
    class LukStatesCallBack implements CallbackAggregation.DataCallBack {
        @Override
        public void onSuccess(String response) {
            Log.d("LukStatesCallBack", "联机HCE密钥消耗通知发送成功");

        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            Log.d("LukStatesCallBack", "联机HCE密钥消耗通知发送失败");

        }
    }
}
