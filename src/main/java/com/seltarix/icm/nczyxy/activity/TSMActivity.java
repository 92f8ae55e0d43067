/*
 * Drives opening (tag 1) or closing (tag 2) a card application on a BLE bracelet. After the user
 * taps the ready button, it scans for the bracelet and connects to it, then reads card data and
 * passes command APDUs from a server to the bracelet. Control moves through mHandler messages (11
 * connect, 1 open, 2 close, 48 read failure), and the card work runs on new threads that prepare
 * their own Looper. Closing first asks the server for pending top-up records and then for subsidy
 * records, and continues only when both lists yield no record code. Management commands run one by
 * one, and writeCardNotify is then repeated with the last command index and reply until the server
 * returns finishFlag 0. Outcomes are reported by opening OperationResultActivity with a title, a
 * success flag and a message, then finishing.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import com.google.gson.Gson;
import com.seltarix.icm.blelib.comm.LAwatch.BLEReadCardOperatorImpl;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.CommonInfoReq;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.entity.req.AppManagementReq;
import com.seltarix.icm.nczyxy.entity.req.WriteCardResultReq;
import com.seltarix.icm.nczyxy.entity.resp.AppManagementResp;
import com.seltarix.icm.nczyxy.entity.resp.BusRspn;
import com.seltarix.icm.nczyxy.entity.resp.CAPDU;
import com.seltarix.icm.nczyxy.entity.resp.QCRetroInquiryRsp;
import com.seltarix.icm.nczyxy.entity.resp.RetroInfo;
import com.seltarix.icm.nczyxy.entity.resp.WriteCardResultResp;
import com.seltarix.icm.nczyxy.nfc.NfcDataConstant;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.ExitApplication;
import com.seltarix.icm.nczyxy.util.HandleData;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class TSMActivity extends BaseActivity implements NfcDataConstant {

    private ImageView header_white_btn_back;
    private TextView header_white_title;
    private BluetoothAdapter mBluetoothAdapter;
    // Address of the bracelet chosen by the scan. It is used to connect, and a successful opening
    // saves it under the organisation and card serial number key.
    private String address;
    private String AID;
    private Timer timer;
    private TimerTask timerTask;
    private ReadCardOperator readCard;
    // Bracelet address saved when the card was opened, loaded only for closing. For opening it
    // stays null, so the scan callback accepts the first device it reports.
    private String takeAddress;
    private String cardBalance;
    private CardInfo cardInfo;
    private EmptyCircleOperator eco;
    // Value of the "tag" extra: 1 opens a card, 2 closes one, and any other value, including a
    // missing extra (0), fails at once in onCreate.
    private int intExtra;
    private ProgressDialog progressDialog;
    private Context mContext;
    private String jsonData;
    // Card UID read from the bracelet. It is stored under the PAMID preference for the reply check
    // in sendAppManagement and sent as pamid in every writeCardNotify request.
    private String UID;
    // Index of the most recent command taken from the management response, kept so it can be
    // reported with that command's reply.
    private int apduIndex;
    private String appManagementResp;
    private String otherName;
    private String cardName;
    // Code of the last record returned by the top-up or subsidy query. A non-empty value means a
    // record is pending and stops the closing flow.
    private String code2;
    private String consumePwd;
    private String cardNo;
    private int finishFlag;
    private String getWriteCardResultApdu;
    private int apduIndexWrite;
    // Last bracelet reply and its command index, passed to the next writeCardNotify call so the
    // server can continue the sequence.
    private String LastApdu;
    private int LastIndex;
    // Set when one bracelet reply in the management round equals the stored UID; it decides
    // whether the write-result chain starts.
    private boolean EQUAL = false;
    // Starts as "0" and is replaced by the bracelet's subsidy control number in BLELoadData before
    // the subsidy query is built.
    private String subsidyCtrlNo = "0";
    // Set by connectCallback on any result; the 10-second connect timeout set up in message 11
    // reads it to decide whether to give up.
    boolean connectCallbackCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_tsm);
        ExitApplication.getInstance().addActivity(this);
        mContext = this;
        eco = new EmptyCircleOperator(mContext);
        AID = HBApplication.getOrgOfflineAID();
        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        header_white_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_white_title = (TextView) findViewById(R.id.header_white_title);
        TextView tv_card_reader_tip = (TextView) findViewById(R.id.tv_card_reader_tip);
        ImageView iv_card_reader_tip = (ImageView) findViewById(R.id.iv_card_reader_tip);
        iv_card_reader_tip.setImageResource(R.drawable.img_card_reader_hand);
        tv_card_reader_tip.setText(R.string.open_bracelet_tip);
        Intent intent = getIntent();
        // A missing "tag" extra gives 0, which falls into the failure branch below.
        intExtra = intent.getIntExtra("tag", 0);
        consumePwd = (String) intent.getSerializableExtra("password");
        if (intExtra == 1) {
            header_white_title.setText(R.string.open_card);
        } else if (intExtra == 2) {
            header_white_title.setText(R.string.delete_card);
        } else {
            // Unknown tag: the failure page is shown and onCreate returns before the BLE reader
            // and button are set up.
            startActivity(OperationResultActivity.getIntent(this, "开卡", false, "操作失败，应用异常"));
            finish();
            return;
        }
        readCard = new BLEReadCardOperatorImpl(mContext);
        Button btn_card_ready = (Button) findViewById(R.id.btn_card_ready);
        btn_card_ready.setText(R.string.start_connect_bracelet);
        btn_card_ready.setVisibility(View.VISIBLE);
        btn_card_ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap initialises the BLE operator again and creates a new progress dialog,
                // replacing the one held in progressDialog.
                BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
                progressDialog = new ICMProgressDialog(mContext);
                progressDialog.setTitle(R.string.connecting_bracelet_card);
                if (intExtra == 2) {
                    // 销卡：按机构号与卡片序列号取出开卡时保存的手环地址
                    cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
                    // The key is the organisation id plus the upper-cased card serial number, the
                    // same pair used when a successful opening stores the address.
                    takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, HBApplication.getOrgId() + cardInfo.getCARDSERIALNO().toUpperCase());
                }
                progressDialog.show();
                address = (String) intent.getSerializableExtra("address");
                cardName = (String) intent.getSerializableExtra("cardName");
                LogUtil.e("kf","用户名cardName :"+cardName);

                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // With no adapter or Bluetooth switched off, the activity finishes before any scan
                // or timer starts.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    ToastUtil.showToast(TSMActivity.this, "蓝牙没有开启，请开启本机蓝牙", 0);
                    finish();
                    return;
                } else {
                    progressDialog.show();
                    // cardInfo is only set when closing, so opening scans with a null cardInfo.
                    BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext, cardInfo);
                }
                // The scan timeout exists only when a saved address was found, so in practice only
                // when closing. If no matching device has been chosen within 10 seconds, the scan
                // stops and the activity finishes.
                if (!TextUtils.isEmpty(takeAddress)) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            stopTimer();
                            // address is only set by the scan callback, so after 10 s an empty
                            // value, or one that differs from the saved address, means the saved
                            // bracelet was not found.
                            if (TextUtils.isEmpty(address) || !address.equals(takeAddress)) {
                                BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                // The task runs on a Timer thread, which has no Looper; one is
                                // prepared so the toast can be shown there.
                                Looper.prepare();
                                ToastUtil.showToast(mContext, R.string.bracelet_connect_failure, Toast.LENGTH_SHORT);
                                finish();
                                Looper.loop();
                            }
                        }
                    };
                    timer.schedule(timerTask, 10 * 1000);
                }
            }
        });
    }

    // Cancels and clears both the task and the timer, so a later caller can schedule a new pair.
    // It does nothing when neither exists, and the timeout tasks call it first so they do not run
    // twice.
    private void stopTimer() {
        LogUtil.e("wz", "销毁timer");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending timeout so it cannot call finish after the activity is gone, then ends
        // the dialog, the scan and the BLE session before calling ExitApplication.exit().
        stopTimer();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
        BLEwatchOperatorImpl.getInstance(mContext).release();
        ExitApplication.getInstance().exit();
    }

    // Created with no Looper argument while the activity is built, so messages are handled on the
    // main thread and UI changes here are made on that thread.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressDialog.setTitle(R.string.opening_card);
                    progressDialog.show();
                    // Opening runs on a worker thread that prepares a Looper, so the bracelet I/O
                    // stays off the main thread and handler-based callbacks created on that thread
                    // have a message queue.
                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            OpenCardsendApdu();
                            Looper.loop();
                        }
                    }.start();
                    break;
                case 2:
                    progressDialog.setTitle(R.string.deleting_card);
                    progressDialog.show();
                    new Thread() {

                        @Override
                        public void run() {
                            Looper.prepare();
                            BLELoadData();
                            Looper.loop();
                        }
                    }.start();
                    break;
                case 11:
                    // Message 11 comes from the scan callback once a device address has been
                    // chosen. Scanning stops and a connection to address starts on a worker
                    // thread, with 262144 and 10 passed to the connect call as they stand.
                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                            BLEwatchOperatorImpl.getInstance(mContext).connect(mContext, 262144, 10, address, new connectCallback());
                            Looper.loop();
                        }
                    }.start();

                    // Any closing scan timeout is replaced by a 10-second connect timeout; if
                    // connectCallback has not run by then, the activity gives up.
                    stopTimer();
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            stopTimer();
                            Looper.prepare();
                            if (!connectCallbackCalled) {
                                BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                                ToastUtil.showToast(mContext, R.string.bracelet_connect_failure, Toast.LENGTH_SHORT);
                                finish();
                            }
                            Looper.loop();
                        }
                    };
                    timer.schedule(timerTask, 10 * 1000);
                    break;
                // Sent by BLELoadData when the balance or a control number cannot be read; the
                // result page is opened here on the main thread.
                case 48:
                    Intent intent;
                    if (intExtra == 1) {
                        intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败，读取手环失败");
                        startActivity(intent);
                        finish();
                    } else {
                        intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败，读取手环失败");
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {

        @Override
        public void onSuccess(List<BluetoothDevice> list) {
            // Only the first device that matches posts message 11, because the loop breaks after
            // it; later matches in the same list are ignored.
            for (BluetoothDevice bluetoothDevice : list) {
                String deviceAddress = bluetoothDevice.getAddress();
                Log.e("wz", "address :" + deviceAddress);
                // The first scanned device whose address matches takeAddress is kept in address
                // and posts message 11. When takeAddress is empty, the first scanned device
                // matches.
                if (deviceAddress.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
                    address = deviceAddress;
                    Message message = new Message();
                    message.what = 11;
                    mHandler.sendMessage(message);
                    break;
                }
            }
        }

        // A scan failure ends the flow with a failure page whose title follows intExtra: opening
        // for 1, closing for anything else.
        @Override
        public void onFailure(int i, String s) {
            Intent intent;
            if (intExtra == 1) {
                intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败，手环扫描失败");
                startActivity(intent);
                finish();
            } else {
                intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败，手环扫描失败");
                startActivity(intent);
                finish();
            }
        }
    };

    // Receives the connect result. Error code 0 sends message 1 or 2 to start the card work; any
    // other code shows a connection failure page and finishes.
    public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

        @Override
        public void onResult(int errorCode, String s) {
            // Set first, so the connect timeout sees that a result arrived even when that result
            // is a failure.
            connectCallbackCalled = true;
            LogUtil.e("wz", "errorCode :" + errorCode);
            if (errorCode == 0) {
                ToastUtil.showToast(mContext, "连接成功", 0);
            } else {
                Intent intent;
                if (intExtra == 1) {
                    intent = OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败，手环连接失败");
                    startActivity(intent);
                    finish();
                } else {
                    intent = OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败，手环连接失败");
                    startActivity(intent);
                    finish();
                }
                return;
            }

            // Success is routed through mHandler so the dialog title changes on the main thread
            // before the worker thread for the card work starts.
            Message message = new Message();
            if (intExtra == 1) {
                message.what = 1;
            } else if (intExtra == 2) {
                message.what = 2;
            } else {
                return;
            }
            mHandler.sendMessage(message);
        }
    }

    /**
     * 查询补助记录 (toRecSubSearch)，以手环的补助控制编号
     */
    private void loadSubsidyData() {
        // The query carries the subsidy control number read in BLELoadData, and its response is
        // handled by sendSubsidyInquiryReq.
        CommonInfoReq req = new CommonInfoReq();
        req.setParams(eco.getSubsidyInquiryJson(cardInfo, subsidyCtrlNo));
        req.setUrl("toRecSubSearch");
        sendSubsidyInquiryReq(new Gson().toJson(req));
    }

    /**
     * 销卡：读取手环的余额与圈存、补助控制编号，读取失败时提示，否则查询补登记录 (passBookSearch)
     */
    private void BLELoadData() {
        // connectApdu is called before the balance and control-number reads so those reads can
        // reach the card.
        BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        float balance = readCard.getBlanceResult(AID);
        String cqControlNumber = readCard.getCQControlNumber(AID);
        subsidyCtrlNo = readCard.getSubsidyControlNumber(AID);
        // A negative balance or a null control number counts as a failed read. Message 48 reports
        // it on the main thread and no server request is made.
        if (balance < 0 || cqControlNumber == null || subsidyCtrlNo == null) {
            mHandler.sendEmptyMessage(48);
            return;
        }
        // 卡余额单位为分
        cardBalance = String.valueOf(Math.round(balance * 100));
        // Worked number: a balance of 12.34f times 100 is about 1233.9999, which rounds to 1234,
        // so cardBalance is "1234". A value of "0" later picks the plain success message.
        CommonInfoReq req = new CommonInfoReq();
        req.setParams(eco.getQCRetroJson(cardInfo, cqControlNumber));
        req.setUrl("passBookSearch");
        sendQCRetroInquiryReq(new Gson().toJson(req));
    }

    /**
     * 查询补登记录，没有补登记录时加载补助数据
     */
    private void sendQCRetroInquiryReq(String jsonData) {
        // The URL is REQURL plus the "deposit_url" property; the subsidy query posts to the same
        // address, and the two are told apart by the url field inside the JSON body.
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), jsonData, new HttpCallBack<QCRetroInquiryRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, QCRetroInquiryRsp qcRetroInquiryRsp) {
                LogUtil.e("kf", "补登接口响应报文response :" + new Gson().toJson(qcRetroInquiryRsp));

                // Only response code "B0000" counts as success; any other code shows the closing
                // failure page.
                if (qcRetroInquiryRsp.getRspnInfo().getCode().equals("B0000")) {
                    List<RetroInfo> loadList = qcRetroInquiryRsp.getLoadList();
                    // The loop leaves code2 holding the code of the last record; an empty list
                    // leaves code2 as it was.
                    for (RetroInfo retroInfo : loadList) {
                        code2 = retroInfo.getCode();
                    }
                    LogUtil.e("kf", "补登loadList :" + loadList);
                    if (TextUtils.isEmpty(code2)) {
                        loadSubsidyData();
                    } else {
                        // A pending record only dismisses the dialog; no result page is opened and
                        // the activity stays on screen.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                } else {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, QCRetroInquiryRsp qcRetroInquiryRsp) {
                super.onFailure(statusCode, headers, throwable, responseString, qcRetroInquiryRsp);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                finish();
            }
        });
    }

    /**
     * 查询补助记录，没有补助记录时进入CloseCardSendApdu()
     */
    private void sendSubsidyInquiryReq(String jsonData) {
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), jsonData, new HttpCallBack<QCRetroInquiryRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, QCRetroInquiryRsp qcRetroInquiryRsp) {
                LogUtil.e("kf", "补助接口响应报文response :" + new Gson().toJson(qcRetroInquiryRsp));

                // Same handling as the top-up query: "B0000" with no record code moves on to
                // CloseCardSendApdu, while other codes show the failure page.
                if (qcRetroInquiryRsp.getRspnInfo().getCode().equals("B0000")) {
                    List<RetroInfo> loadList = qcRetroInquiryRsp.getLoadList();
                    LogUtil.e("kf", "补助loadList :" + loadList);
                    for (RetroInfo retroInfo : loadList) {
                        code2 = retroInfo.getCode();
                    }
                    // Empty code2 means neither query found a record, so the bracelet card state
                    // is checked next.
                    if (TextUtils.isEmpty(code2)) {
                        CloseCardSendApdu();
                    } else {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                } else {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, QCRetroInquiryRsp qcRetroInquiryRsp) {
                super.onFailure(statusCode, headers, throwable, responseString, qcRetroInquiryRsp);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                finish();
            }
        });
    }

    /**
     * 销卡：从datafor15中取出UID和卡状态，卡状态为00时调用应用管理接口appManagement
     */
    private void CloseCardSendApdu() {
        String datafor15 = readCard.getDatafor15(AID);
        LogUtil.e("kf", "datafor15 :" + datafor15);
        // datafor15 is a hex string. Characters 20 to 27, that is 8 hex digits or 4 bytes, are the
        // UID, and characters 56 and 57 are the card state byte. The string must be at least 58
        // characters long.
        UID = datafor15.substring(20, 28);
        LogUtil.e("kf", "销卡UID" + UID);
        // Stored so sendAppManagement can compare the bracelet replies with this UID.
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.PAMID, "pamid", UID);

        String cardState = datafor15.substring(56, 58);
        LogUtil.e("kf", "卡片状态CardState :" + cardState);
        // Only state "00" lets closing continue; any other state ends with a card state failure
        // page.
        if (!cardState.equals("00")) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            startActivity(OperationResultActivity.getIntent(this, "销卡", false, "销卡失败，卡状态异常"));
            finish();
        } else {
            // Closing sends status "11" to the management request, while opening sends "9".
            appManagement(UID, "11");
        }
    }

    /**
     * 开卡：读取卡片内部编码和UID后调用应用管理接口appManagement
     */
    private void OpenCardsendApdu() {
        BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        String cardInsideNumber = readCard.getCardInsideNumber(AID);
        LogUtil.e("kf", "卡片内部编码cardInsideNumber :" + cardInsideNumber);
        //卡片内部编码须为全00

        if (!TextUtils.isEmpty(cardInsideNumber) && cardInsideNumber.equals("00000000")) {
            // Reached only when the inner number read back as exactly "00000000". Any other value,
            // or a null or empty one, is reported as an uninitialised card.
            UID = readCard.getUID(AID);
            LogUtil.e("kf", "开卡UID :" + UID);
            SharedPreferencesUtil.storageSP(SharedPreferencesUtil.PAMID, "pamid", UID);
            // The UID saved above is what the management replies are later checked against.
            appManagement(UID, "9");
        } else {
            startActivity(OperationResultActivity.getIntent(this, "开卡", false, "开卡失败，卡片未初始化"));
            finish();
        }
    }

    /**
     * 调用应用管理接口：appManagement
     */
    private void appManagement(String UID, String status) {
        String custId = HBApplication.getAccId();
        LogUtil.e("kf", "客户号custId :" + custId);
        String orgId = HBApplication.getOrgId();
        LogUtil.e("kf", "机构号orgId :" + orgId);
        // For closing, the name sent is a fixed placeholder instead of the card name taken from
        // the intent.
        otherName = intExtra == 1 ? cardName : "xxxxx";
        String initSource = "03";
        AppManagementReq appManagementReq = eco.getAppManagementJson(AID, "1", UID, status, custId, orgId, otherName, consumePwd, initSource);
        CommonInfoReq req = new CommonInfoReq();
        req.setParams(appManagementReq);
        req.setUrl("appManager");
        // Also kept in the jsonData field, which WriteCardResult overwrites later.
        jsonData = new Gson().toJson(req);
        sendAppManagement(jsonData);
    }

    private void sendAppManagement(String jsonData) {
        // Runs the server's command list on the bracelet. Each reply must end in 9000, and at
        // least one reply must equal the stored UID before the writeCardNotify chain starts with
        // the last index and reply.
        eco.getAppManagementMsg(jsonData, new HttpCallBack<AppManagementResp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, AppManagementResp responseResult) {
                // A null reject code falls into the failure branch together with all codes other
                // than "B0000".
                String rjctCd = responseResult.getBusRspn().getRjctCd();
                if (rjctCd != null && rjctCd.equals("B0000")) {
                    List<CAPDU> capduList = responseResult.getCapdus().getCapduList();
                    List<String> appManagementRespList = new ArrayList<String>();
                    for (CAPDU capdu : capduList) {
                        //1、获取服务器返回指令
                        String apdu = capdu.getApdu();
                        //去掉指令中的空格
                        apdu = apdu.replace(" ", "");
                        LogUtil.e("kf", "从服务器获取到的指令replace :" + apdu);
                        // Overwritten on each pass, so after the loop it holds the index of the
                        // last command sent.
                        apduIndex = capdu.getApduIndex();
                        LogUtil.e("kf", "索引号apduIndex :" + apduIndex);
                        //替换特定指令
                        if (apdu.equals("FFCA000000")) {
                            // Two exact commands are replaced before sending; every other command
                            // is passed on unchanged.
                            apdu = "00B0950A04";
                        } else if (apdu.equals("00B0850000")) {
                            apdu = "00B0850020";
                        }
                        LogUtil.e("kf", "应用管理接口实际发送给手环的指令 :" + apdu);
                        //2、读取手环返回报文
                        try {
                            // A failed exchange is turned into a null reply, which then gives an
                            // empty status and goes down the error path.
                            appManagementResp = readCard.getAppManagementResp(apdu);
                        } catch (Exception e) {
                            appManagementResp = null;
                            e.printStackTrace();
                        }
                        appManagementRespList.add(appManagementResp);
                        LogUtil.e("kf", "获取手环返回的应用管理指令appManagementResp :" + appManagementResp);
                        // The last four hex characters are the status word. For example, a reply
                        // ending "...9000" gives "9000", while a null reply gives "".
                        String date = appManagementResp == null ? "" : appManagementResp.substring(appManagementResp.length() - 4, appManagementResp.length());
                        if (date.equals("9000")) {
                            continue;
                        } else {
                            // The first reply that is not 9000 is reported to the server with
                            // result state 1. The failure page is then opened, and the remaining
                            // commands are not sent.
                            sendwriteCardResultDataError(apduIndex, appManagementResp);
                            if (intExtra == 1) {
                                startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败"));
                            } else if (intExtra == 2) {
                                startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                            }
                            finish();
                            return;
                        }
                    }
                    // Each reply is converted to bytes and stripped to its data by
                    // getResponseBytes, then compared as hex with the UID stored under PAMID.
                    for (String appResponse : appManagementRespList) {
                        byte[] bS = HandleData.hexString2Bytes(appResponse);
                        String response = HandleData.bytes2HexString(BLEReadCardOperatorImpl.getResponseBytes(bS));
                        String pamid = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.PAMID, "pamid");
                        // One matching reply is enough; the loop stops at the first.
                        if (response.equals(pamid)) {
                            EQUAL = true;
                            break;
                        }
                    }
                    // The last reply and index from the loop above start the chain of write-result
                    // notices.
                    if (EQUAL) {
                        LastApdu = appManagementResp;
                        LastIndex = apduIndex;
                        sendWriteCardResult(LastIndex, LastApdu);
                    } else {
                        // No reply carried the stored UID, so the card is treated as changed
                        // during the operation.
                        if (intExtra == 1) {
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败，请勿在开卡过程中更换卡片"));
                        } else if (intExtra == 2) {
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败，请勿在销卡过程中更换卡片"));
                        }
                        finish();
                    }

                } else {
                    // Opening shows one generic message for any rejection, while closing maps some
                    // reject codes to specific messages.
                    Log.e("TSMActivity", "App Management response code: " + rjctCd);
                    if (intExtra == 1) {
                        startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败"));
                        finish();
                    } else if (intExtra == 2) {
                        // B0133, B0132 and the B0128 to B0131 codes each give their own closing
                        // message; any other code gives the generic one.
                        if ("B0133".equals(rjctCd)) {
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败，销卡后联机账户余额将大于机构最大余额"));
                        } else if ("B0132".equals(rjctCd)) {
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败，支付宝订单未完成，请在24小时后重试"));
                        } else if ("B0131".equals(rjctCd) || "B0130".equals(rjctCd) || "B0129".equals(rjctCd) || "B0128".equals(rjctCd)) {
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败, 卡户状态异常"));
                        } else {
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                        }
                        finish();
                    }
                }
            }

            //连接服务器失败的情况
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request gives the generic failure page for the current operation.
                super.onFailure(statusCode, headers, bytes, throwable);
                if (intExtra == 1) {
                    startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败"));
                } else if (intExtra == 2) {
                    startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                }
                finish();

            }

        });
    }

    /**
     * 组装写卡结果通知的请求报文 (writeCardNotify接口)
     * resultState             0=写卡成功
     * 1=写卡失败
     */
    private String WriteCardResult(int apduIndex, String apdu, int resultState) {
        // Builds the writeCardNotify JSON. resultState 0 is used by sendWriteCardResult and 1 by
        // sendwriteCardResultDataError.
        String pamid = UID;
        String custId = HBApplication.getAccId();
        LogUtil.e("kf", "客户号custId :" + custId);
        String orgId = HBApplication.getOrgId();
        LogUtil.e("kf", "机构号orgId :" + orgId);
        otherName = intExtra == 1 ? cardName : "xxx";
        if (intExtra == 1) {
            // When opening, the card number is the current time formatted as yyyyMMddHHmmss, a
            // 14-digit string; when closing it is a fixed placeholder.
            cardNo = SharedPreferencesUtil.getNowDateTime("yyyyMMddHHmmss");
        } else if (intExtra == 2) {
            cardNo = "xxx";
        }
        LogUtil.e("kf", "卡号cardNo :" + cardNo);
        String initSource = "03";
        // AID, the UID as pamid, the index and the reply are sent so the server knows which
        // command's reply is being reported.
        WriteCardResultReq writeCardresultReq = eco.getWriteCardResultJson(AID, "1", pamid, resultState, apduIndex, apdu, custId, orgId, cardNo, initSource, otherName, consumePwd);
        CommonInfoReq writeCardresultReqHttp = new CommonInfoReq();
        writeCardresultReqHttp.setParams(writeCardresultReq);
        writeCardresultReqHttp.setUrl("writeCardNotify");
        jsonData = new Gson().toJson(writeCardresultReqHttp);
        return jsonData;
    }

    /**
     * 写卡结果通知 向服务器发送写卡的结果 (调用writeCardNotify接口)
     * 当手环返回的状态码为9000 时，调用此方法
     */
    private void sendWriteCardResult(final int apduIndex, final String apdu) {
        String jsonData = WriteCardResult(apduIndex, apdu, 0);

        // Each success with a non-zero finishFlag runs the next batch of commands and calls this
        // method again with the last reply, so the chain continues until the server returns
        // finishFlag 0.
        eco.getWriteCardResultMsg(jsonData, new HttpCallBack<WriteCardResultResp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, WriteCardResultResp responseResult) {
                LogUtil.e("kf", "写卡结果通知响应报文 ：" + new Gson().toJson(responseResult));
                BusRspn busRspn = responseResult.getBusRspn();
                String rjctCdWrite = busRspn.getRjctCd();
                LogUtil.e("kf", "写卡结果通知业务处理码rjctCdWrite :" + rjctCdWrite);
                LogUtil.e("kf", "写卡结果通知业务处理信息rjctInfWrite :" + busRspn.getRjctInf());
                // Only "B0000" continues the chain; other codes end it with a failure page.
                if ("B0000".equals(rjctCdWrite)) {
                    finishFlag = responseResult.getFinishFlag();
                    LogUtil.e("kf", "结束标识finishFlag :" + finishFlag);
                    // A non-zero finishFlag means the server has sent more commands; zero means
                    // the operation is complete.
                    if (finishFlag != 0) {
                        List<CAPDU> capduList = responseResult.getCapdus().getCapduList();

                        for (CAPDU capdu : capduList) {
                            //1、获取服务器返回指令
                            String apdu = capdu.getApdu();
                            //去掉指令中的空格
                            apdu = apdu.replace(" ", "");
                            LogUtil.e("kf", "获得指令replace1 :" + apdu);
                            apduIndexWrite = capdu.getApduIndex();
                            LogUtil.e("kf", "写卡结果通知索引号apduIndexWrite :" + apduIndexWrite);
                            //替换特定指令
                            if (apdu.equals("FFCA000000")) {
                                // Only the first of the two substitutions made in
                                // sendAppManagement is applied here.
                                apdu = "00B0950A04";
                            }
                            LogUtil.e("kf", "写卡结果通知接口实际给手环发送的指令 :" + apdu);
                            //2、读取手环返回报文
                            try {
                                // As in the management round, an exception turns into a null
                                // reply, and a null reply is treated as a failure.
                                getWriteCardResultApdu = readCard.sendWriteCardResultApdu(apdu);
                            } catch (Exception e) {
                                getWriteCardResultApdu = null;
                                e.printStackTrace();
                            }
                            LogUtil.e("kf", "手环返回指令getWriteCardResultApdu :" + getWriteCardResultApdu);
                            // The status word is the last four hex characters; a null reply gives
                            // "" and fails the 9000 check.
                            String date = getWriteCardResultApdu == null ? "" : getWriteCardResultApdu.substring(getWriteCardResultApdu.length() - 4, getWriteCardResultApdu.length());
                            //3、手环返回9000时继续发送下一条指令，否则通知写卡结果失败
                            if (date.equals("9000")) {
                                continue;
                            } else {
                                // The failure is reported with this command's index and reply, and
                                // the chain stops with a failure page.
                                sendwriteCardResultDataError(apduIndexWrite, getWriteCardResultApdu);
                                if (intExtra == 1) {
                                    startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败"));
                                } else if (intExtra == 2) {
                                    startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                                }
                                finish();
                                return;
                            }
                        }
                        // Holds the last reply and index of this batch. If the batch was empty,
                        // these are the values left from the previous batch.
                        LastApdu = getWriteCardResultApdu;
                        LastIndex = apduIndexWrite;
                        LogUtil.i("kf", "手环返回的最后一条指令LastApdu :" + LastApdu);
                        LogUtil.i("kf", "手环返回的最后一条指令对应的索引号LastIndex :" + LastIndex);
                        //通知最后一条指令的执行结果
                        sendWriteCardResult(LastIndex, LastApdu);
                    } else {
                        // finishFlag 0: the server has finished, so the result depends only on
                        // which operation ran.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        //开卡成功时，以机构号与卡片序列号为键保存手环地址
                        if (intExtra == 1) {
                            // The key is built from the organisation id and the serial number read
                            // from the bracelet. Closing looks it up with the serial number
                            // upper-cased, so the two keys only match when the bracelet returns
                            // upper case.
                            String orgId = HBApplication.getOrgId();
                            //通过手环获取卡片序列号编号
                            String cardSerialNo = readCard.getCardSerialNo(AID);
                            LogUtil.e("wz", "卡片序列号cardSerialNo :" + cardSerialNo);
                            // Saving address here is what lets a later closing find the same
                            // bracelet in onCreate.
                            SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId + cardSerialNo, address);
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", true, "开卡成功"));
                            finish();
                        } else if (intExtra == 2) {
                            // After closing, SharedPreferencesUtil.clearSPData() is called before
                            // the success page is shown.
                            SharedPreferencesUtil.clearSPData();
                            // A cardBalance of "0" gives the plain success message; any other
                            // value gives the message saying the balance will be moved to the main
                            // account.
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", true, "0".equals(cardBalance) ? "销卡成功" : "销卡成功，卡余额稍后自动转入主账户"));
                            finish();
                        }
                    }
                } else {
                    // For opening, OC10065 gets a specific message about the card serial number
                    // being taken; all other codes give the generic message.
                    if (intExtra == 1) {
                        if ("OC10065".equals(rjctCdWrite)) {
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败,卡片序列号被占用"));
                        } else {
                            startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "开卡失败"));
                        }
                    } else if (intExtra == 2) {
                        startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "销卡失败"));
                    }
                    finish();
                }
            }

            //连接服务器失败
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The server may or may not have applied the write, so the message asks the user
                // to refresh the card list and check.
                super.onFailure(statusCode, headers, bytes, throwable);
                if (intExtra == 1) {
                    startActivity(OperationResultActivity.getIntent(TSMActivity.this, "开卡", false, "服务器异常，请刷新卡包确认是否开卡成功"));
                } else if (intExtra == 2) {
                    startActivity(OperationResultActivity.getIntent(TSMActivity.this, "销卡", false, "服务器异常，请刷新卡包确认是否销卡成功"));
                }
                finish();
            }
        });


    }

    /**
     * 写卡结果通知 向服务器发送写卡失败的结果 (调用writeCardNotify接口)
     * 当手环返回的状态码不是9000时，调用此方法
     */
    public void sendwriteCardResultDataError(final int apduIndex, final String apdu) {
        // Sends result state 1 for a command whose reply was not 9000. The response is only
        // logged, and the caller opens the failure page without waiting for it.
        LogUtil.e("kf", "写卡结果通知状态码不为9000时调用此方法");
        //向服务器发送出错的指令及手环的返回
        String jsonData = WriteCardResult(apduIndex, apdu, 1);

        eco.getWriteCardResultMsg(jsonData, new HttpCallBack<WriteCardResultResp>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, WriteCardResultResp responseResult) {
                // Neither branch here changes any state; the reject code and message are only
                // logged.
                BusRspn busRspn = responseResult.getBusRspn();
                String rjctCdWrite = busRspn.getRjctCd();
                LogUtil.e("kf", "SE返回错误时写卡接口的业务处理码 rjctCd :" + rjctCdWrite);
                LogUtil.e("kf", "SE返回错误时写卡接口的业务处理信息 rjctInf :" + busRspn.getRjctInf());

            }

            //连接服务器失败
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(statusCode, headers, bytes, throwable);
                LogUtil.e("kf", "SE返回错误时写卡接口失败");
            }

        });
    }

}
