/*
 * Reads a card held on a Bluetooth bracelet and hands its data to the result screen. A button
 * press looks up the bracelet address saved for the current organization and card serial and
 * starts a BLE scan. When an address was saved, it also arms a 20-second timer that closes the
 * screen if that bracelet is not found. Scan, connect and read results reach the UI thread through
 * mHandler as codes 1 (connect), 2 (read), 48 (wrong card) and 88 (hide dialog, failure toast).
 * The read runs on its own thread, checks the card serial, saves the bracelet address and starts
 * CardReadResultActivity with balance, holder, state and records.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.blelib.comm.LAwatch.BLEReadCardOperatorImpl;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.nfc.NfcDataConstant;
import com.seltarix.icm.nczyxy.util.ExitApplication;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手环读卡界面
 */
public class BraceletCardReaderActivity extends BaseActivity implements View.OnClickListener, NfcDataConstant {
    private ImageView header_white_btn_back;
    private TextView header_white_title;
    private ICMProgressDialog m_pDialog;
    // 卡片相关信息
    private CardInfo cardInfo;

    /**
     * Filled on the read thread by getCardData and passed whole to the result screen as the
     * "tmpLogData" extra.
     */
    private ArrayList<TradeLog> logData;
    private String balance;
    private String stateResult;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address saved by an earlier successful read under the key orgId plus the upper-cased card
     * serial; when empty, any scanned device is accepted.
     */
    private String takeAddress;
    /**
     * Address of the device taken from the scan; the timer compares it with takeAddress, and
     * getCardData saves it once the serial matches.
     */
    private String address;
    /**
     * Set only when takeAddress is non-empty; stopTimer clears both this and timer.
     */
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Only the matching device's address is kept in the field address and sent as msg.obj; the
     * connect thread for message 1 reads msg.obj.
     */
    IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {
        @Override
        public void onSuccess(List<BluetoothDevice> mlist) {

            Log.e("wz", "找到蓝牙设备");
            for (BluetoothDevice device : mlist) {

                String deviceAddress = device.getAddress();
                // With no saved address, the first device in the list matches, so the first
                // bracelet the scan reports is used.
                if (deviceAddress.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
                    address = deviceAddress;
                    Message message = new Message();
                    message.what = 1;
                    message.obj = deviceAddress;
                    mHandler.sendMessage(message);
                    break;
                }
                // Any other device is passed over: the stored bracelet may still show up, and the
                // timer closes the screen if it doesn't.

            }
        }

        @Override
        public void onFailure(int i, String s) {

        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1 :
                    //connection
                    final String deviceAddress = (String) msg.obj;
                    // The connect call runs on a worker thread so the UI thread is not held;
                    // connectCallback then posts message 2 or 88.
                    new Thread(){
                        @Override
                        public void run() {
                            // Gives this worker thread a message queue; loop() then blocks until
                            // the connect result quits it.
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();
                            // The scan is stopped before connecting, so the scan callback no
                            // longer reports devices during the connection.
                            BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                            BLEwatchOperatorImpl.getInstance(mContext).connect(mContext, 262144, 10, deviceAddress, new connectCallback() {
                                @Override
                                public void onResult(int i, String result) {
                                    super.onResult(i, result);
                                    // Runs after connectCallback's own handling; quitSafely makes
                                    // Looper.loop below return, so this thread ends once the
                                    // connect result arrives.
                                    looper.quitSafely();
                                }
                            });
                            Looper.loop();
                        }
                    }.start();

                    break;
                case 2:
                    Log.e("zzg","getdata thread called");
                    //getdata thread
                    m_pDialog.setTitle(R.string.reading_card);
                    new Thread(){
                        @Override
                        public void run() {
                            getCardData();
                        }
                    }.start();

                    Log.e("zzg","getdata thread started");
                    break;
                case 48:
                    // Posted by getCardData when a serial is empty or the two serials differ.
                    ToastUtil.showToast(mContext,"读卡失败，请使用正确的卡片,",Toast.LENGTH_SHORT);
                    finish();
                    break;
                // Only hides the dialog and toasts; callers that must close the screen call finish
                // themselves.
                case 88:
                    if(m_pDialog!=null){
                        m_pDialog.hide();
                    }
                    ToastUtil.showToast(mContext, R.string.bracelet_connect_failure, Toast.LENGTH_SHORT);
                    break;
            }
        }
    };


    /**
     * The null checks make repeat calls do nothing. It is called from the timer's own task and
     * from onDestroy.
     */
    private void stopTimer(){
        LogUtil.e("wz", "销毁timer");
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_reader);
        mContext = this;
        logData = new ArrayList<TradeLog>();

        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        header_white_title = (TextView) findViewById(R.id.header_white_title);
        TextView tv_tip = (TextView) findViewById(R.id.tv_card_reader_tip);
        ImageView iv_tip = (ImageView) findViewById(R.id.iv_card_reader_tip);
        iv_tip.setImageResource(R.drawable.img_card_reader_hand);
        tv_tip.setText(R.string.open_bracelet_tip);
        header_white_title.setText(R.string.read_card);
        header_white_btn_back.setOnClickListener(this);

        m_pDialog = new ICMProgressDialog(BraceletCardReaderActivity.this, getString(R.string.progress_dialog_verify));
        Intent intent = getIntent();
        // cardInfo must be in the intent: its serial builds the lookup key on button press and is
        // checked against the card in getCardData.
        cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");

        final Button btn = (Button) findViewById(R.id.btn_card_ready);
        btn.setText(R.string.start_connect_bracelet);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                m_pDialog.setTitle(R.string.connecting_bracelet_card);
                m_pDialog.show();
                String orgId = HBApplication.getOrgId();
                // The lookup key is orgId followed by the upper-cased serial, e.g. org "01" and
                // serial "ab12" give "01AB12".
                String cardSerial = cardInfo.getCARDSERIALNO().toUpperCase();
                takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId + cardSerial);
                LogUtil.e("wz", "takeAddress :" + takeAddress);
                BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // With no adapter, or with Bluetooth off, the screen closes after a toast.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {

                    //搜索近距离的蓝牙设备
                    BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext,cardInfo);

                    // The timeout applies only when an address was saved; with none, the scan
                    // takes the first device and no timer runs.
                    if (!TextUtils.isEmpty(takeAddress)) {
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                stopTimer();
                                // If the saved bracelet was found by now, address equals
                                // takeAddress and nothing happens. Otherwise the scan stops, 88 is
                                // posted and the screen closes. This runs on the Timer's thread,
                                // so the dialog and toast go through mHandler.
                                if (TextUtils.isEmpty(address) || !address.equals(takeAddress)) {
                                    BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                                    mHandler.sendEmptyMessage(88);
                                    finish();
                                }
                            }
                        };
                        // Fires once, 20000 ms (20 seconds) after the button press.
                        timer.schedule(timerTask, 20000);
                    }
                } else {
                    ToastUtil.showToast(BraceletCardReaderActivity.this, "蓝牙没有开启，请开启本机蓝牙", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
    }

    /**
     * Runs on the worker thread started by message 2. It opens the APDU channel, then reads each
     * card field with the organization's offline AID. It ends by starting the result screen or by
     * posting a failure.
     */
    private void getCardData(){
        BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        ReadCardOperator readCardOperator = new BLEReadCardOperatorImpl(mContext);
        String orgOfflineAID = HBApplication.getOrgOfflineAID();
        LogUtil.e("wz", "getdata called AID:" + orgOfflineAID);

        // Without an AID nothing can be read, so the screen closes after a toast; this is sent
        // through runOnUiThread because the method runs on a worker thread.
        if (TextUtils.isEmpty(orgOfflineAID)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mContext, "读卡失败，请重试", Toast.LENGTH_SHORT);
                    mHandler.sendEmptyMessage(88);
                    finish();
                }
            });
            return;
        }

        String cardserialno = cardInfo.getCARDSERIALNO();//应用序列号
        String cardSerialNo = readCardOperator.getCardSerialNo(orgOfflineAID);
        // An empty serial on either side, or a mismatch, posts 48 and returns before any address
        // is saved. The compare ignores case, so "AB12" and "ab12" pass.
        if (TextUtils.isEmpty(cardserialno) || TextUtils.isEmpty(cardSerialNo) || !cardserialno.equalsIgnoreCase(cardSerialNo)) {
            mHandler.sendEmptyMessage(48);
            return;
        }


        String orgId = HBApplication.getOrgId();
        // Saving this bracelet's address lets the next button press for this card look for it and
        // arm the 20-second timeout.
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId + cardSerialNo, address);

        stateResult = readCardOperator.getStateResult(orgOfflineAID);
        LogUtil.e("wz", "stateResult :" + stateResult);
        CardHolderInfo cardholderMessage = readCardOperator.getCardholderMessage(orgOfflineAID);
        //交易记录
        logData.clear();
        // The cast holds only if getRecord returns an ArrayList; the old list is replaced, not
        // refilled.
        logData = (ArrayList<TradeLog>) readCardOperator.getRecord(orgOfflineAID);
        //卡余额
        float blanceResult = readCardOperator.getBlanceResult(orgOfflineAID);
        // The "0.00" pattern always prints two decimals, e.g. 12.5 becomes "12.50" and 3 becomes
        // "3.00".
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        balance = df.format(blanceResult);
        LogUtil.e("wz", "blanceMoney :" + balance);
        // An exception while disconnecting is only printed, and the result screen still opens
        // below.
        try {
            BLEwatchOperatorImpl.getInstance(mContext).disconnectApdu();
            mHandler.sendEmptyMessage(88);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent= new Intent(mContext,CardReadResultActivity.class);
        intent.putExtra("cardBalance",balance);
        intent.putExtra("cardHolderInfo",cardholderMessage);
        intent.putExtra("cardState",stateResult);
        intent.putExtra("tmpLogData",logData);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(m_pDialog != null) {
            m_pDialog.dismiss();
        }
        stopTimer();
        BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
        BLEwatchOperatorImpl.getInstance(mContext).release();

    }

    /**连接手环接口回调
     *
     */
    public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

        /**
         * Code 0 posts message 2 to start the read; any other code posts 88 and closes the screen.
         */
        @Override
        public void onResult(int i, String result) {
            LogUtil.e("wz", "errorCode :" + i);
            if (i == 0) {
                ToastUtil.showToast(mContext, "连接成功", Toast.LENGTH_SHORT);
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
            } else {
                mHandler.sendEmptyMessage(88);
                ToastUtil.showToast(mContext, R.string.bracelet_connect_failure, Toast.LENGTH_SHORT);
                finish();
            }
        }
    }

}
