/*
 * Reads a card by NFC or through a Bluetooth terminal, checks it against the CardInfo passed in
 * the intent, and opens CardReadResultActivity with balance, holder info, state and trade records.
 * onCreate chooses the path from getSupportDeviceType. In NFC mode NFChandler starts a read on
 * message 1000. In terminal mode the button connects to the saved default device or asks
 * DeviceChooseActivity for one, and connectCallback or onActivityResult then calls readCardInfo.
 * Progress and outcomes are reported as numeric message codes to mHandler, which shows or hides
 * the dialog, shows toasts and finishes. onDestroy closes the dialog and disconnects the shared
 * HBApplication.mIcmLib.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.IcmLib;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.DeviceInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.nfc.NFCBaseActivity;
import com.seltarix.icm.nczyxy.util.EnumDeviceType;
import com.seltarix.icm.nczyxy.util.ExitApplication;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 读卡（NFC或蓝牙终端）
 */

@SuppressLint("HandlerLeak")
public class ICCardReaderActivity extends NFCBaseActivity implements OnClickListener {

    private static final String TAG = "ICCardReaderActivity";
    private TextView header_white_title;
    private ImageView header_white_btn_back;
    /**
     * Replaced on each button click by the list parsed from the "DEVICE" preference JSON.
     */
    LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
    /**
     * A field, not a local, so an address found on one click is still used on later clicks even if
     * no device is flagged as default any more.
     */
    private String deviceAddress;
    private String address;
    private ICMProgressDialog m_pDialog;
    private CardInfo cardInfo;
    private ReadCardOperator readCard;
    private CardHolderInfo cardHolderInfo;
    private String cardHolderName;
    private String cardBalance;
    private String cardState;
    private List<TradeLog> cardTradeLog = new ArrayList<TradeLog>();
    public IcmLib mIcmLib ;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 把所有的activity存放到栈中
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_reader);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);// 通知栏所需颜色
        }
        this.mContext = this;
        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        header_white_title = (TextView) findViewById(R.id.header_white_title);
        TextView tvTip = (TextView) findViewById(R.id.tv_card_reader_tip);
        ImageView ivTip = (ImageView) findViewById(R.id.iv_card_reader_tip);
        Intent intent = getIntent();
        // readCardInfo dereferences cardInfo, so any caller starting this screen must supply a
        // "cardInfo" extra.
        cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
        // Every read goes through this operator (balance, holder, state, records), keyed by the
        // organisation's offline AID.
        readCard = new ReadCardOperatorImpl(mContext);
        m_pDialog = new ICMProgressDialog(ICCardReaderActivity.this);
        EnumDeviceType deviceType = getSupportDeviceType();
        switch (deviceType) {
            // In NFC mode there is no button; reading starts when the base activity delivers
            // message 1000 to the handler installed here.
            case isNFC:
                ivTip.setImageResource(R.drawable.img_card_reader_tips);
                tvTip.setText(R.string.swipe_card_tip);
                initReaderCardHandler();
                break;
            case isDevice:
                ivTip.setImageResource(R.drawable.img_terminal_reader);
                tvTip.setText(R.string.open_terminal_tip);
                Button btnCardRead = (Button) findViewById(R.id.btn_card_ready);
                btnCardRead.setVisibility(View.VISIBLE);
                btnCardRead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences preferences = PreferenceManager
                                .getDefaultSharedPreferences(ICCardReaderActivity.this);
                        String deviceJson = preferences.getString("DEVICE", "");
                        Gson gson = new Gson();
                        // With no saved devices the user must choose one in DeviceChooseActivity
                        // before any connection is tried.
                        if (deviceJson == null || "".equals(deviceJson)) {
                            getBtAddress();
                        } else {
                            deviceList = gson.fromJson(deviceJson,new TypeToken<LinkedList<DeviceInfo>>() {}.getType());
                            // The first device flagged as default is used. If none is flagged,
                            // deviceAddress keeps its earlier value, which is null on the first
                            // click, and with no address the user picks a device instead.
                            for (int i = 0; i < deviceList.size(); i++) {
                                DeviceInfo deviceInfo = deviceList.get(i);
                                if (deviceInfo.isISDEFAULT()) {
                                    deviceAddress = deviceInfo.getADDRESS();
                                    break;
                                }
                            }
                            LogUtil.d(TAG,"=== deviceAddress = " + deviceAddress);
                            if (deviceAddress == null) {
                                getBtAddress();
                                return;
                            }
                            m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
                            m_pDialog.show();
                            // The dialog stays visible until connectCallback reports through
                            // mHandler, which hides it on failure or switches it to the reading
                            // title on success.
                            HBApplication.mIcmLib.connect(mContext, 262144, 10, deviceAddress, new connectCallback());
                        }

                    }
                });
                break;
            case isNotNFCDevice:
                // Neither NFC nor terminal mode applies, so only a toast is shown and the screen
                // stays open with nothing to trigger a read.
                ToastUtil.showToast(mContext, "当前设备不支持NFC，请启用支付终端，并使用支付终端连接卡片", 0);
                break;
        }
        header_white_title.setText(R.string.read_card);
        header_white_btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void getBtAddress() {
        Intent intentt = new Intent(ICCardReaderActivity.this, DeviceChooseActivity.class);
        // Request code 128 is matched in onActivityResult; a result there is the only way a chosen
        // device leads to a read.
        startActivityForResult(intentt, 128);
    }

    @Override
    public void onClick(View v) {

    }

    public class connectCallback implements
            IUKeyInterface_HB.OnSafeCallback<String> {
        @Override
        public void onResult(int errorCode, String data) {
            LogUtil.d(TAG, "=== connectCallback errorCode :" + errorCode);
            switch (errorCode) {
                case 0:
                    ToastUtil.showToast(mContext, "连接成功", 0);
                    // UI work goes through mHandler, which was created on the main thread, instead
                    // of touching the dialog here, where the calling thread is set by the library.
                    mHandler.sendEmptyMessage(-1);
                    readCardInfo();
                    break;
                default:
                    mHandler.sendEmptyMessage(89);
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
        switch (requestCode) {
            case 128:

                // Only result code 1 from the device chooser starts a read; any other result
                // leaves the screen waiting.
                if (resultCode == 1) {
                    mHandler.sendEmptyMessage(-1);
                    readCardInfo();
                }
                break;
        }
    }

    /**
     * 读卡状态处理
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e(TAG, "CCB_OK is called");
                    break;
                case -1:
                    m_pDialog.setTitle(R.string.reading_card);
                    m_pDialog.show();
                    break;
                case 48:
                    if (m_pDialog != null){
                        m_pDialog.hide();
                    }
                    ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片", 0);
                    // After a failed read the terminal is disconnected before finishing; the
                    // connect-failure case 89 has no connection to close.
                    HBApplication.mIcmLib.disConnect();
                    finish();
                    break;
                case 41:
                    if (m_pDialog != null){
                        m_pDialog.hide();
                    }
                    ToastUtil.showToast(mContext, "读卡失败，请重试", 0);
                    HBApplication.mIcmLib.disConnect();
                    finish();
                    break;
                case 88:
                    if (m_pDialog != null)
                    {
                        m_pDialog.hide();
                    }
                    break;
                case 89:
                    if (m_pDialog != null){
                        m_pDialog.hide();
                    }
                    ToastUtil.showToast(mContext, "连接失败，请重试", 0);
                    finish();
                    break;

            }
        }
    };

    private void initReaderCardHandler() {
        // Replaces the inherited NFChandler, so NFC events reach this screen: 1000 starts a read
        // and 1001 is ignored.
        NFChandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after finish() are dropped, so a late NFC event cannot
                // start a second read or open a result screen.
                if (isFinishing()) {
                    return;
                }
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000:
                        mHandler.sendEmptyMessage(-1);
                        readCardInfo();
                        break;
                    case 1001:
                        break;
                }
            }
        };
    }

    /**
     * 读取余额、持卡人信息，交易流水
     */
    protected void readCardInfo() {
        // Every card read below is addressed by this AID; without it the screen reports failure
        // and closes.
        String AID = HBApplication.getOrgOfflineAID();
        LogUtil.e(TAG, "AID :" + AID);
        if (TextUtils.isEmpty(AID)) {
            // The toast and finish are posted to the UI thread because this method may run on the
            // terminal callback's thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.showToast(mContext, "读卡失败，请重试", 0);
                    finish();
                }
            });
            return;
        }

        // 读取卡号
        String cardNoIC = cardInfo.getCARDSERIALNO();
        String cardNoReader = readCard.getCardSerialNo(AID);
        // The card on the reader must match the one passed in: e.g. "ab12" and "AB12" match
        // because case is ignored, while an empty serial on either side fails with 48.
        if (TextUtils.isEmpty(cardNoIC) || TextUtils.isEmpty(cardNoReader)
                || !cardNoIC.equalsIgnoreCase(cardNoReader)) {
            mHandler.sendEmptyMessage(48);
            return;
        }
        String userId = HBApplication.getOrgId();
        String cardName = cardInfo.getCARDNO();

        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, userId + cardName, address);

        // 读取并展示余额
        float fEcash = readCard.getBlanceResult(AID);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        cardBalance = decimalFormat.format(fEcash);

        // 读取并展示持卡人信息
        cardHolderInfo = readCard.getCardholderMessage(AID);
        // 读取并展示卡片状态信息
        cardState = readCard.getStateResult(AID);
        List<TradeLog> tmpLogData = new ArrayList<TradeLog>();
        // 读app相关交易流水
        ArrayList<TradeLog> tradeLog = (ArrayList<TradeLog>) readCard.getRecord(AID);
        // If the holder info, state or record list is null, the read is reported with 41 (toast,
        // disconnect, finish) instead of opening the result screen.
        if (cardBalance == null || cardHolderInfo == null || cardState == null || tradeLog == null) {
            mHandler.sendEmptyMessage(41);
        } else {
            // 88 hides the progress dialog before the result screen opens and this one finishes.
            mHandler.sendEmptyMessage(88);
            for (TradeLog log : tradeLog) {
                cardTradeLog.add(log);
            }
            Log.d(TAG, "=== strCardHolder =" + cardHolderName + "  fEcash = " + fEcash + "   strCardState = " + cardState);
            Intent intent = new Intent(mContext, CardReadResultActivity.class);
            intent.putExtra("cardBalance", cardBalance);
            intent.putExtra("cardHolderInfo", cardHolderInfo);
            intent.putExtra("cardState", cardState);
            // The records list goes into the intent as a Serializable ArrayList under
            // "tmpLogData".
            intent.putExtra("tmpLogData", tradeLog);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog here keeps it from outliving the activity's window.
        if (m_pDialog != null) {
            m_pDialog.dismiss();
        }
        ExitApplication.getInstance().exit();
        Log.e("destroy card read", "destroy card read");
        // The shared terminal connection is closed whenever this screen is destroyed, in NFC mode
        // too, and whether the read succeeded or not.
        HBApplication.mIcmLib.disConnect();
        super.onDestroy();
    }
}
