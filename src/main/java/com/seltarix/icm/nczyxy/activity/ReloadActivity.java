/*
 * Writes a list of pending top-up or subsidy records (RetroInfo) onto one card, one record at a
 * time, as a chain of messages on processHandler. For each record the code reads and checks the
 * card on a worker thread and compares its control number with the record's. It may then fetch an
 * encrypted random from the server and write a new control number. After that it initialises the
 * load, asks the server for a MAC2 command, sends that command to the card, and posts a
 * confirmation carrying the card's TAC; case 8 then moves on to the next record or ends on the
 * result screen. The card medium in cardInfo picks the ReadCardOperator implementation and how the
 * card is reached: NFC or a stored Bluetooth terminal for "大卡", a scanned BLE device for "手环", and
 * an immediate start for "云卡". The flags ctrlNoAdded and getMac2Called and the field errorCode are
 * reset for each record, and on any failure they decide whether the control number is rolled back
 * and whether the server is told.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.icm.blelib.comm.LAwatch.BLEReadCardOperatorImpl;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.CommonInfoReq;
import com.seltarix.icm.nczyxy.bean.DeviceInfo;
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.req.EncryptRandomReq;
import com.seltarix.icm.nczyxy.entity.req.QCReloadConfirmReq;
import com.seltarix.icm.nczyxy.entity.req.QCRetroCollectionReq;
import com.seltarix.icm.nczyxy.entity.req.SubsidyCollectionReq;
import com.seltarix.icm.nczyxy.entity.req.SubsidyLoadConfirmReq;
import com.seltarix.icm.nczyxy.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.nczyxy.entity.resp.QCRetroCollectionResp;
import com.seltarix.icm.nczyxy.entity.resp.QCRetroCollectionconfirmResp;
import com.seltarix.icm.nczyxy.entity.resp.RetroInfo;
import com.seltarix.icm.nczyxy.nfc.NFCBaseActivity;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.EnumDeviceType;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The suppressed lint checks cover the anonymous Handler subclasses below, which hold a reference
 * to this activity, and the toUpperCase call without a Locale in the bracelet button handler.
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class ReloadActivity extends NFCBaseActivity implements View.OnClickListener {
    private static final String TAG = "ReloadActivity";
    // Bluetooth address taken from a scan result or from message 11. readCardInfo saves it under
    // the organisation id plus the card serial, and the bracelet button reads that entry back into
    // takeAddress.
    private String address;
    // Set to this activity in onCreate; the handlers, the card operators and the BLE and terminal
    // libraries receive it.
    Context mContext;
    // Builds the request bodies for the encrypted-random request and for the top-up and subsidy
    // collection requests.
    private EmptyCircleOperator eco;
    // Replaced as a whole by the Gson parse of the stored "DEVICE" list when the terminal button
    // is pressed.
    LinkedList<DeviceInfo> deviceList = new LinkedList<>() ;
    // Application id from HBApplication.getOrgOfflineAID(), passed to every card read that takes
    // one.
    private String AID;
    // One of "大卡", "手环" or "云卡", copied from cardInfo; it picks readCard and the start path in
    // onCreate and the teardown in onDestroy.
    private String cardMedia;
    // Terminal address: the first entry of the stored device list that is flagged default, or the
    // address returned by DeviceChooseActivity.
    private String deviceAddress;
    // Server RETCODE from a rejected MAC2 request. It is cleared when each record starts and
    // passed to the result screen by most of the summaries.
    private String errorCode = null;

    // The records to write, replaced in onCreate by the "retrolist" extra; they are loaded in list
    // order starting at index 0.
    private List<RetroInfo> loadList = new ArrayList<>();
    // Position of the record in progress; onCreate sets it to 0 and case 8 advances it after each
    // successful record.
    protected int curLoadListIndex;

    // Serial copied from cardInfo in readCardInfo, then sent with the encrypted-random request and
    // the top-up collection request.
    private String cardSerialNo;
    // Control number read from the card for the current record type, as a hex string;
    // prepareForLoad compares it, and the subsidy collection request carries it.
    private String cardCurCtrlNo;
    // Card details from the "cardInfo" extra. Its medium, number, id and serial feed the card
    // checks, the requests and the SharedPreferences key for pending confirms.
    private CardInfo cardInfo;

    // Card operator chosen in onCreate by medium: ReadCardOperatorImpl, BLEReadCardOperatorImpl or
    // ReadHceCardOperatorImpl. Every card step (serial, random, control number, init, MAC2 write,
    // PIN check) goes through it.
    private ReadCardOperator readCard;
    private TextView text;
    private ImageView image;
    // True for top-up records and false for subsidy records. It selects the card methods, the
    // request urls, the confirm fields and the SharedPreferences file, and it defaults to true
    // when the intent lacks the extra.
    private boolean isQC;
    // Set to true only when the MAC2 request comes back as "AAAAAAA", and reset when each record
    // starts; ReloadConfirm posts to the server only while it is true.
    private boolean getMac2Called = false;
    // Progress dialog created in onCreate; case -1 re-creates it only if it is null. It is shown
    // while connecting and while each record loads.
    private ICMProgressDialog m_pDialog = null;

    // Whether this record has written a new control number to the card. It starts true, is set
    // false when a record starts or when prepareForLoad finds no write is needed, and is set true
    // in case 3 after a successful write. On a failure in cases 5 to 7 it chooses between rolling
    // the number back (true) and confirming with state "1" at once (false).
    private boolean ctrlNoAdded = true;
    private ImageView header_white_btn_back;
    private TextView header_white_title;
    private BluetoothAdapter mBluetoothAdapter;
    // Bracelet address remembered for this organisation and card; filled when the bracelet button
    // is pressed.
    private String takeAddress;
    // One-shot timer armed when a bracelet scan starts and takeAddress is known; stopTimer cancels
    // it and clears both fields.
    private Timer timer;
    private TimerTask timerTask;

    // Its cases only log, except 35, which also disconnects the shared terminal library.
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e(TAG, "CCB_OK is called");
                    break;

                case 35:
                    Log.e(TAG, "OK_CARD_INFO is called");
                    HBApplication.mIcmLib.disConnect();
                    break;

                case 41: {
                    break;
                }

                default:
                    break;
            }
        }

    };
    // 10 000 ms; divided by 1000 it gives the value 10 passed to both connect calls.
    private final static int SCANNING_TIME_OUT = 10 * 1000; // 10s

    // Receives the results of the bracelet scan started by the bracelet button. When takeAddress
    // is set, the 10 s timer ends the screen if the last address seen is not the remembered one.
    IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {

        @Override
        public void onFailure(int errcode, String errmsg) {
        }


        @Override
        public void onSuccess(final List<BluetoothDevice> resultList) {
            // Runs on the UI thread; each matching device is handed to processHandler as message
            // 11 with its address in msg.obj.
            ReloadActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("wz", "找到蓝牙设备");
                    for (BluetoothDevice bluetoothDevice : resultList) {
                        // address is a field that is overwritten for every device in the list,
                        // matching or not. The timeout task reads it; case 11 uses msg.obj.
                        address = bluetoothDevice.getAddress();
                        Log.e("wz", "address :" + address);
                        // A device matches when its address equals the remembered takeAddress, or
                        // when nothing is remembered for this card.
                        if (address.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = address;
                            processHandler.sendMessage(msg);
                        }
                        else {
                            continue;
                        }
                    }
                }
            });

        }
    };

    // Runs the load one step per message. Codes: -1 start the next record or show the summary; 0
    // card read result; 1 read the card random; 2 send it for encryption; 3 write or roll back the
    // control number; 4 initialise the load; 5 request MAC2; 6 write MAC2; 7 confirm with TAC; 8
    // record result; 11 connect a bracelet; 48 confirm state "1"; 100 hide the dialog. The handler
    // is built with the activity on the main thread, so every case runs there, card calls
    // included.
    private Handler processHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Result of readCardInfo: arg1 1 means the serial, control number and PIN check
                // all passed; otherwise msg.obj holds the text for the result screen.
                case 0:
                    if (msg.arg1 == 1) {
                        prepareForLoad();
                    } else {
                        // dismiss rather than hide, because the screen finishes right after.
                        if (m_pDialog != null) {//刷卡失败
                            m_pDialog.dismiss();
                        }
                        startActivity(OperationResultActivity.getIntent(ReloadActivity.this, "补登", false, (String) msg.obj));
                        finish();
                    }
                    break;

                // Posted by connectCallback before it reports the outcome; hide only hides the
                // dialog, so case -1 can show the same instance again.
                case 100:
                    if(m_pDialog!=null&&m_pDialog.isShowing()){
                        m_pDialog.hide();
                    }
                    break;
                // Both the entry point for each record and the place where the run ends. NFC
                // detection, a successful connect, the device chooser, onCreate for "云卡" and case
                // 8 after a successful record post it.
                case -1:
                    if (m_pDialog == null) {
                        m_pDialog = new ICMProgressDialog(mContext, getText(R.string.reloading).toString());
                    }

                    // curLoadListIndex advances in case 8 for each record written to the card, so
                    // it equals the number of records loaded so far. An empty list falls straight
                    // through to the "补登失败，请重试" result. A written record whose confirm
                    // failed keeps its payload stored for the resend, and the card has one such
                    // entry, so the run ends there instead of letting the next record replace it.
                    if (loadList.size() > curLoadListIndex && !getSharedPreferences(isQC ? "LOAD_LIST" : "SUBSIDY_LIST", 0)
                            .contains(HBApplication.getOrgId() + "_" + cardInfo.getCARDNO())) {
                        m_pDialog.setTitle(R.string.reloading);
                        m_pDialog.show();

                        // Every record starts with clean flags: no accepted MAC2 request, no
                        // control number written and no server error; later failures read these
                        // flags to choose rollback and confirm.
                        getMac2Called = false;
                        ctrlNoAdded = false;
                        errorCode = null;
                        // Card reading runs off the main thread. Looper.prepare gives this thread
                        // a message queue, and the looper is quit once readCardInfo returns.
                        new Thread(){
                            public void run() {
                                Looper.prepare();
                                readCardInfo();
                                Looper.myLooper().quit();
                                Looper.loop();
                            }
                        }.start();

                    } else {
                        if (m_pDialog != null) {
                            m_pDialog.hide();
                        }
                        // Summary of the run. With three records, curLoadListIndex 2 reports 2
                        // loaded and 1 failed with result false, 3 reports 3 loaded with result
                        // true, and 0 gives the plain retry failure. Cases 1, 2, 3 and 8 build the
                        // same summary.
                        if (curLoadListIndex > 0) {
                            if (loadList.size() > curLoadListIndex) {
                                if (isQC) {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            false,
                                            "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                    + "补登成功，"
                                                    + (loadList.size() - curLoadListIndex)
                                                    + "条充值记录"
                                                    + "补登失败",
                                                    errorCode
                                            )
                                    );

                                } else {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            false,
                                            "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                    + "补登成功，"
                                                    + (loadList.size() - curLoadListIndex)
                                                    + "条补助记录"
                                                    + "补登失败",
                                                    errorCode
                                            ));
                                }
                            } else {
                                if (isQC) {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            true,
                                                "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                    + "补登成功",
                                                    errorCode
                                            ));
                                } else {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            true,
                                            "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                    + "补登成功",
                                                    errorCode
                                            ));
                                }
                            }
                        } else {
                            startActivity(OperationResultActivity.getIntent(
                                    ReloadActivity.this,
                                    "补登",
                                    false,
                                    "补登失败，请重试",
                                    errorCode
                                    ));
                        }
                        finish();
                    }
                    break;


                // Reads a random from the card for the control-number exchange. arg1 1 comes from
                // prepareForLoad (write), and -1 comes from the failure paths of cases 5 to 7
                // (rollback).
                case 1:
                    String random = null;
                    try {
                        // Exceptions from the card are swallowed and leave random null, which
                        // takes the failure branch below.
                        random = readCard.getRandomNumber(AID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // arg1 passes through unchanged so that case 3 knows which direction this
                    // random serves.
                    if (random != null) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = random;
                        message.arg1 = msg.arg1;
                        processHandler.sendMessage(message);
                    } else {
                        // Write direction: nothing has changed on the card for this record, so the
                        // run ends with the summary.
                        if (msg.arg1 == 1) {
                            if (curLoadListIndex > 0) {
                                if (loadList.size() > curLoadListIndex) {
                                    if (isQC) {
                                        startActivity(OperationResultActivity.getIntent(
                                                ReloadActivity.this,
                                                "补登",
                                                false,
                                                "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                        + "补登成功，"
                                                        + (loadList.size() - curLoadListIndex)
                                                        + "条充值记录"
                                                        + "补登失败",
                                                        errorCode
                                                )
                                        );

                                    } else {
                                        startActivity(OperationResultActivity.getIntent(
                                                ReloadActivity.this,
                                                "补登",
                                                false,
                                                "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                        + "补登成功，"
                                                        + (loadList.size() - curLoadListIndex)
                                                        + "条补助记录"
                                                        + "补登失败",
                                                        errorCode
                                                ));
                                    }
                                } else {
                                    if (isQC) {
                                        startActivity(OperationResultActivity.getIntent(
                                                ReloadActivity.this,
                                                "补登",
                                                true,
                                                    "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                        + "补登成功",
                                                        errorCode
                                                ));
                                    } else {
                                        startActivity(OperationResultActivity.getIntent(
                                                ReloadActivity.this,
                                                "补登",
                                                true,
                                                "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                        + "补登成功",
                                                        errorCode
                                                ));
                                    }
                                }
                            } else {
                                startActivity(OperationResultActivity.getIntent(
                                        ReloadActivity.this,
                                        "补登",
                                        false,
                                        "补登失败，请重试",
                                        errorCode
                                        ));
                            }

                            if (m_pDialog != null) {
                                m_pDialog.dismiss();
                            }
                            finish();
                        } else {
                            // Rollback direction without a random: no rollback is attempted, and
                            // the record is confirmed with state "2", the same state a failed
                            // rollback gets.
                            ReloadConfirm("2", "0000");
                        }
                    }
                    break;

                // Only case 1 posts this message, with a non-null random. The random and the card
                // serial go to the server, and arg1 1 becomes addCtrlNo true.
                case 2:
                    if (msg.obj != null) {
                        if (msg.arg1 == 1) {
                            sendRandomforEncrypt((String) msg.obj, cardSerialNo, true);
                        } else {
                            sendRandomforEncrypt((String) msg.obj, cardSerialNo, false);
                        }
                    } else {
                        if (m_pDialog != null) {
                            m_pDialog.dismiss();
                        }

                        if (curLoadListIndex > 0) {
                            if (loadList.size() > curLoadListIndex) {
                                if (isQC) {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            false,
                                            "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                    + "补登成功，"
                                                    + (loadList.size() - curLoadListIndex)
                                                    + "条充值记录"
                                                    + "补登失败",
                                                    errorCode
                                            )
                                    );

                                } else {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            false,
                                            "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                    + "补登成功，"
                                                    + (loadList.size() - curLoadListIndex)
                                                    + "条补助记录"
                                                    + "补登失败",
                                                    errorCode
                                            ));
                                }
                            } else {
                                if (isQC) {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            true,
                                                "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                    + "补登成功",
                                                    errorCode
                                            ));
                                } else {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            true,
                                            "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                    + "补登成功",
                                                    errorCode
                                            ));
                                }
                            }
                        } else {
                            startActivity(OperationResultActivity.getIntent(
                                    ReloadActivity.this,
                                    "补登",
                                    false,
                                    "补登失败，请重试",
                                    errorCode
                                    ));
                        }

                        finish();
                    }
                    break;

                // msg.obj is the server-encrypted random, or null when the request failed or
                // returned a code other than "B0000". With arg1 1 the new control number is
                // written and the flow moves on to 4; with arg1 -1 it is rolled back and the
                // record confirmed.
                case 3:
                    if (msg.arg1 == 1) {
                        if (msg.obj != null) {
                            boolean ret = false;
                            if (isQC) {
                                // The encrypted random is the only input this card write takes;
                                // the record type selects the card method.
                                ret = readCard.writeQCControlNo((String) msg.obj);
                            } else {
                                ret = readCard.writeSubsidyControlNo((String) msg.obj);
                            }

                            // From now on any failure of this record must roll the card's control
                            // number back, which cases 5 to 7 do through case 1 with arg1 -1.
                            if (ret) {
                                ctrlNoAdded = true;
                                Message message = new Message();
                                message.what = 4;
                                // This is processHandler's own sendMessage, so step 4 is queued
                                // behind any pending messages instead of running inline.
                                sendMessage(message);
                            } else {
                                // The write returned false: the record is abandoned and the run
                                // ends with the summary.
                                if (m_pDialog != null) {
                                    m_pDialog.dismiss();
                                }
                                if (curLoadListIndex > 0) {
                                    if (loadList.size() > curLoadListIndex) {
                                        if (isQC) {
                                            startActivity(OperationResultActivity.getIntent(
                                                    ReloadActivity.this,
                                                    "补登",
                                                    false,
                                                    "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                            + "补登成功，"
                                                            + (loadList.size() - curLoadListIndex)
                                                            + "条充值记录"
                                                            + "补登失败",
                                                            errorCode
                                                    )
                                            );

                                        } else {
                                            startActivity(OperationResultActivity.getIntent(
                                                    ReloadActivity.this,
                                                    "补登",
                                                    false,
                                                    "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                            + "补登成功，"
                                                            + (loadList.size() - curLoadListIndex)
                                                            + "条补助记录"
                                                            + "补登失败",
                                                            errorCode
                                                    ));
                                        }

                                    } else {
                                        if (isQC) {
                                            startActivity(OperationResultActivity.getIntent(
                                                    ReloadActivity.this,
                                                    "补登",
                                                    true,
                                                        "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                            + "补登成功"
                                                    ));
                                        } else {
                                            startActivity(OperationResultActivity.getIntent(
                                                    ReloadActivity.this,
                                                    "补登",
                                                    true,
                                                    "卡片补登完成，" + curLoadListIndex + "条补助录"
                                                            + "补登成功"
                                                    ));
                                        }
                                    }
                                } else {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            false,
                                            "补登失败，请重试",
                                            errorCode
                                            ));
                                }
                                finish();
                            }
                        } else {
                            // No encrypted random: no control number was written, so the run ends
                            // with the summary.
                            if (m_pDialog != null) {
                                m_pDialog.dismiss();
                            }
                            if (curLoadListIndex > 0) {
                                if (loadList.size() > curLoadListIndex) {
                                    if (isQC) {
                                        startActivity(OperationResultActivity.getIntent(
                                                ReloadActivity.this,
                                                "补登",
                                                false,
                                                "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                        + "补登成功，"
                                                        + (loadList.size() - curLoadListIndex)
                                                        + "条充值记录"
                                                        + "补登失败",
                                                        errorCode
                                                )
                                        );

                                    } else {
                                        startActivity(OperationResultActivity.getIntent(
                                                ReloadActivity.this,
                                                "补登",
                                                false,
                                                "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                        + "补登成功，"
                                                        + (loadList.size() - curLoadListIndex)
                                                        + "条补助记录"
                                                        + "补登失败",
                                                        errorCode
                                                ));
                                    }
                                } else {
                                    if (isQC) {
                                        startActivity(OperationResultActivity.getIntent(
                                                ReloadActivity.this,
                                                "补登",
                                                true,
                                                    "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                        + "补登成功",
                                                        errorCode
                                                ));
                                    } else {
                                        startActivity(OperationResultActivity.getIntent(
                                                ReloadActivity.this,
                                                "补登",
                                                true,
                                                "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                        + "补登成功",
                                                        errorCode
                                                ));
                                    }

                                }
                            } else {
                                startActivity(OperationResultActivity.getIntent(
                                        ReloadActivity.this,
                                        "补登",
                                        false,
                                        "补登失败，请重试",
                                        errorCode
                                        ));
                            }
                            finish();
                        }
                    } else if (msg.arg1 == -1) {
                        // Without an encrypted random there is nothing to roll back with; the
                        // record ends with state "2".
                        if (msg.obj == null) {
                            ReloadConfirm("2", "0000");
                            return;
                        }
                        boolean rolledBack;
                        if (isQC) {
                            rolledBack = readCard.rollbackQCControlNo((String) msg.obj);
                        } else {
                            rolledBack = readCard.rollbackSubsidyControlNo((String) msg.obj);
                        }
                        // State "1" when the card accepted the rollback, "2" when it did not.
                        // Every non-success confirm in this class passes the fixed tac "0000".
                        if (rolledBack) {
                            ReloadConfirm("1", "0000");
                        } else {
                            ReloadConfirm("2", "0000");
                        }
                    }
                    break;

                // Reached after a control-number write in case 3, or straight from prepareForLoad
                // when the card already holds this record's control number.
                case 4:
                    initForLoad();
                    break;

                // The initForLoad result: non-null means the card init and both counter reads
                // succeeded.
                case 5://刷卡成功获取MAC
                    ECLOADInitResultInfo result = (ECLOADInitResultInfo) msg.obj;
                    if (result != null) {
                        getMac2(result);
                    } else {
                        // Failure handling shared by cases 5, 6 and 7. If this record wrote a
                        // control number, the flow restarts at case 1 with arg1 -1 to get a fresh
                        // random and roll the number back; otherwise it confirms state "1" at
                        // once.
                        if (ctrlNoAdded) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = -1;
                            sendMessage(message);
                        }else {
                            ReloadConfirm("1", "0000");
                        }
                    }
                    break;

                // msg.obj is the full card command built in getMac2, or null when the server
                // refused, sent no MAC2, or the request failed.
                case 6://回调8052指令
                    String mac2Command = (String) msg.obj;
                    if (mac2Command != null) {
                        writeMac2(mac2Command);
                    } else {
                        if (ctrlNoAdded) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1     = -1;
                            sendMessage(message);
                        }else {
                            ReloadConfirm("1", "0000");
                        }
                    }
                    break;

                // msg.obj is the card's reply with its last four characters removed, used as the
                // TAC, or null when the write failed; a TAC leads to the confirm with state "0".
                case 7://卡片写入结果
                    String tac = (String) msg.obj;
                    if (tac != null) {
                        ReloadConfirm("0", tac);
                    } else {
                        if (ctrlNoAdded) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = -1;
                            sendMessage(message);
                        } else {
                            ReloadConfirm("1", "0000");
                        }
                    }
                    break;

                // ReloadConfirm sets arg1 to 1 whenever state was "0", even if the confirm request
                // failed. Any other arg1, including the 0 of messages sent without a confirm, ends
                // the run.
                case 8:
                    // The toast counts from one: with curLoadListIndex 0 it names the first
                    // record, then the index moves to 1 and case -1 picks up the next record.
                    if (msg.arg1 == 1) {
                        ToastUtil.showToast(ReloadActivity.this, "第" + (curLoadListIndex + 1) + "笔补登成功", Toast.LENGTH_SHORT);
                        curLoadListIndex++;
                        sendEmptyMessage(-1);
                    } else {
                        // The failed record is not counted as loaded: with three records and index
                        // 1, the summary reports 1 loaded and 2 failed.
                        ToastUtil.showToast(ReloadActivity.this, "第" + (curLoadListIndex + 1) + "笔补登失败", Toast.LENGTH_SHORT);
                        if (curLoadListIndex > 0) {
                            if (loadList.size() > curLoadListIndex) {
                                if (isQC) {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            false,
                                            "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                    + "补登成功，"
                                                    + (loadList.size() - curLoadListIndex)
                                                    + "条充值记录"
                                                    + "补登失败",
                                                    errorCode
                                            )
                                    );

                                } else {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            false,
                                            "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                    + "补登成功，"
                                                    + (loadList.size() - curLoadListIndex)
                                                    + "条补助记录"
                                                    + "补登失败",
                                                    errorCode
                                            ));
                                }
                            } else {
                                if (isQC) {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            true,
                                                "卡片补登完成，" + curLoadListIndex + "条充值记录"
                                                    + "补登成功"
                                            ));
                                } else {
                                    startActivity(OperationResultActivity.getIntent(
                                            ReloadActivity.this,
                                            "补登",
                                            true,
                                            "卡片补登完成，" + curLoadListIndex + "条补助记录"
                                                    + "补登成功"
                                            ));
                                }
                            }
                        } else {//第一笔刷卡就失败
                            startActivity(OperationResultActivity.getIntent(
                                    ReloadActivity.this,
                                    "补登",
                                    false,
                                    "补登失败，请重试",
                                    errorCode
                                    ));
                        }
                        finish();
                    }
                    break;
                    // Connects with the address carried in msg.obj and stores it in the address
                    // field. The scan is stopped before connecting.
                    case 11:
                        final String connectAddress = (String) msg.obj;
                        address = connectAddress;
                        new Thread(){
                            public void run() {
                                Looper.prepare();
                                BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                                BLEwatchOperatorImpl.getInstance(mContext).connect(mContext, 262144, SCANNING_TIME_OUT / 1000, connectAddress, new connectCallback());
                                Looper.myLooper().quit();
                                Looper.loop();
                            }
                        }.start();
                        break;
                    // Posted by readCardInfo when the card serial does not match cardInfo. With
                    // getMac2Called still false, ReloadConfirm sends case 8 a failure without
                    // contacting the server.
                    case 48:
                        ReloadConfirm("1", "0000");
                        break;
                default:
                    break;
            }
        }
    };

    // Reads the card, the record list and the record type from the intent, then prepares one entry
    // path by card medium. Only the "云卡" path starts loading here; the others wait for an NFC tap
    // or a button press.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole run, which spans several card and network round trips.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_recharge);
        // Status-bar tinting relies on the translucent status flag, which exists from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);//通知栏所需颜色
        }
        mContext = this;

        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        header_white_title = (TextView) findViewById(R.id.header_white_title);

        header_white_title.setText("补登");
        header_white_btn_back.setOnClickListener(this);

        this.text = (TextView) findViewById(R.id.text_prompt);
        this.image = (ImageView) findViewById(R.id.image_type_recharge);
        Button btn_start = (Button) findViewById(R.id.btn_card_ready);
        curLoadListIndex = 0;
        Intent intent = this.getIntent();
        cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
        // The list is used in the order the caller serialized it; index 0 is loaded first.
        loadList = (List<RetroInfo>) intent.getSerializableExtra("retrolist");
        isQC   = intent.getBooleanExtra("isQC", true);
        eco = new EmptyCircleOperator(mContext);

        AID = HBApplication.getOrgOfflineAID();
        cardMedia = cardInfo.getCARDMEDIA();
        m_pDialog = new ICMProgressDialog(this);

        // The media strings are compared literally; a medium that matches none of the three leaves
        // readCard null and starts nothing.
        if (cardMedia.equals("大卡")) {
            readCard = new ReadCardOperatorImpl(mContext);

            //判断设备类型
            EnumDeviceType deviceType = getSupportDeviceType();

            switch (deviceType) {
                // NFC path: NFChandler is replaced so that its message 1000 posts -1 and starts
                // the first record.
                case isNFC:
                    text.setText(R.string.swipe_card_tip);
                    image.setImageResource(R.drawable.img_card_reader_tips);
                    initReaderCardHandler();
                    break;
                // Terminal path: the button connects to the default stored terminal, or opens the
                // chooser when no device list is stored.
                case isDevice:
                    text.setText(R.string.open_terminal_tip);
                    image.setImageResource(R.drawable.img_terminal_reader);
                    btn_start.setVisibility(View.VISIBLE);
                    btn_start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences sharedPt = PreferenceManager.getDefaultSharedPreferences(ReloadActivity.this);
                            String strDevice = sharedPt.getString("DEVICE", "");
                            //获得Gson对象
                            Gson gson = new Gson();
                            // No stored device list: the user picks a terminal first, and the
                            // choice comes back in onActivityResult under request 128.
                            if (strDevice == null || "".equals(strDevice)) {
                                getBtAddress();
                            } else {
                                deviceList = gson.fromJson(strDevice, new TypeToken<LinkedList<DeviceInfo>>() {
                                }.getType());
                                // The first entry flagged default wins; if none is flagged,
                                // deviceAddress keeps its earlier value.
                                for (int i = 0; i < deviceList.size(); i++) {
                                    DeviceInfo newDevice = deviceList.get(i);
                                    if (newDevice.isISDEFAULT()) {
                                        deviceAddress = newDevice.getADDRESS();
                                        break;
                                    }
                                }
                                LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);
                                m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
                                m_pDialog.show();
                                // connectCallback hides the dialog and then posts -1 on code 0;
                                // any other code shows a failure and finishes.
                                HBApplication.mIcmLib.connect(mContext, 262144, SCANNING_TIME_OUT / 1000, deviceAddress, new connectCallback());
                            }
                        }
                    });
                    break;
                // Neither NFC nor a terminal is supported: only the result screen is shown.
                case isNotNFCDevice:
                    startActivity(OperationResultActivity.getIntent(this, "补登", false, "当前设备不支持NFC，请启用支付终端，并使用支付终端连接卡片"));
                    break;
                default:
                    break;
            }
        } else if (cardMedia.equals("手环")) {
            // Bracelet path: the button looks up the remembered device, opens the BLE operator and
            // starts a scan. A match goes through message 11 to connect, and connectCallback then
            // posts -1.
            readCard = new BLEReadCardOperatorImpl(mContext);
            text.setText(R.string.open_bracelet_tip);
            image.setImageResource(R.drawable.img_card_reader_hand);
            btn_start.setText(R.string.start_connect_bracelet);
            btn_start.setVisibility(View.VISIBLE);
            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String organId = HBApplication.getOrgId();
                    String cardsSerialNo = cardInfo.getCARDSERIALNO().toUpperCase();
                    // The key is the organisation id plus the upper-cased card serial, the same
                    // organisation-plus-serial form that readCardInfo writes after a successful
                    // serial check.
                    takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, organId + cardsSerialNo);
                    LogUtil.e("wz", "takeAddress :" + takeAddress);
                    BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
                    BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // No Bluetooth adapter on the device: the screen fails right away, the same
                    // way as when Bluetooth is off.
                    if (null == mBluetoothAdapter) {
                        startActivity(OperationResultActivity.getIntent(ReloadActivity.this, "补登", false, "补登失败，蓝牙未开启。请开启蓝牙后重试"));
                        finish();
                    } else if (mBluetoothAdapter.isEnabled()) {
                        BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext,cardInfo);
                        // The timeout is armed only when an address is remembered; without one,
                        // any scanned device is accepted and there is no time limit here.
                        if (!TextUtils.isEmpty(takeAddress)) {
                            timer = new Timer();
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    stopTimer();
                                    // Runs on the Timer thread after 10 s. Unless the last scanned
                                    // address equals the remembered one, it stops the scan and
                                    // shows the connection failure on the UI thread.
                                    if (TextUtils.isEmpty(address) || !address.equals(takeAddress)) {
                                        BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(m_pDialog!=null&&m_pDialog.isShowing()){
                                                    m_pDialog.hide();
                                                }
                                                startActivity(OperationResultActivity.getIntent(ReloadActivity.this, "补登", false, "手环连接失败，请重试"));
                                                finish();
                                            }
                                        });
                                        finish();
                                    }
                                }
                            };
                            // One-shot delay of 10 000 ms, the same span as SCANNING_TIME_OUT.
                            timer.schedule(timerTask, 10 * 1000);
                        }
                        m_pDialog.setTitle(R.string.connecting_bracelet_card);
                        m_pDialog.show();
                    } else {
                        startActivity(OperationResultActivity.getIntent(ReloadActivity.this, "补登", false, "补登失败，蓝牙未开启。请开启蓝牙后重试"));
                        finish();
                    }
                }
            });
        } else if (cardMedia.equals("云卡")) {
            // "云卡" has no connect step, so the first record starts immediately.
            readCard = new ReadHceCardOperatorImpl(mContext);
            text.setText(R.string.reloading);
            image.setImageResource(R.drawable.img_card_reader_tips);
            processHandler.sendEmptyMessage(-1);
        }

    }

    // Sets or clears FLAG_TRANSLUCENT_STATUS on the window; onCreate calls it with true on KitKat
    // and later.
    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean b) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (b) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    // Can run more than once: both fields are nulled after cancel, so later calls skip them. It is
    // called from the timer task itself and from onDestroy.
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


    // Only the header back button is handled; it closes the screen without starting a result
    // screen.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "=== onResume");
        super.onResume();
    }

    // Releases the link for the medium chosen in onCreate: the terminal library for "大卡", the scan
    // and BLE operator for "手环", and nothing for "云卡".
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        if (m_pDialog != null) {
            m_pDialog.dismiss();
        }

        if (cardMedia.equals("大卡")) {
            HBApplication.mIcmLib.disConnect();
        } else if (cardMedia.equals("手环")) {
            BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
            BLEwatchOperatorImpl.getInstance(mContext).release();
        }
    }

    // Decides whether this record needs a new control number written to the card before the load.
    private void prepareForLoad() {
        // The card value is parsed as hex and getNewCtrlsNO as decimal. With card "0A" (10) and
        // record "10" (10), 10 >= 10 goes straight to step 4; with card "09" (9) the flow goes to
        // step 1 to write the number. cardCurCtrlNo is non-null here because readCardInfo reports
        // success only after reading it.
        if (Integer.valueOf(cardCurCtrlNo, 16) >= Integer.valueOf(loadList.get(curLoadListIndex).getNewCtrlsNO())) {
            ctrlNoAdded = false;
            processHandler.sendEmptyMessage(4);
        } else {
            Message message = new Message();
            message.what = 1;
            message.arg1 = 1;
            processHandler.sendMessage(message);
        }
    }

    /**
     * basic NFC function handler
     */
    private void initReaderCardHandler() {
        // Replaces the inherited NFChandler: message 1000 starts the load, while 1001 and any
        // other message do nothing.
        NFChandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after finish() are dropped, so a late tap does not start
                // another load.
                if (isFinishing()){
                    return;
                }
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1000:
                        processHandler.sendEmptyMessage(-1);
                        break;

                    case 1001:
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * 上送CARDNO和随机数，获取加密随机数
     * url : getEnRandom
     */
    public void sendRandomforEncrypt(String randomNumber, String cardNo,
                                     final boolean addCtrlNo) {

        // Sends the card random to the server to be encrypted. The cardNo argument is the card
        // serial from case 2, while the card number itself comes from cardInfo. The reply reaches
        // case 3 with arg1 1 when addCtrlNo is true and -1 otherwise.
        EncryptRandomReq encryptRandomReq = new EncryptRandomReq();
        EncryptRandomReq encryRandomInfo = eco.getEnRandomJson(encryptRandomReq, randomNumber, cardNo, cardInfo.getCARDNO());

        CommonInfoReq infoReq = new CommonInfoReq();
        infoReq.setParams(encryRandomInfo);
        infoReq.setUrl("getEnRandom");
        String infoReqStr = new Gson().toJson(infoReq);
        AsyncHttpHelper.getInstance().post(
                mContext, HBApplication.REQURL
                        + ConfigUtil.getPropertiesURL(mContext,
                        "deposit_url"), infoReqStr,
                new HttpCallBack<EncryptRandomRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content, EncryptRandomRsp response) {
                        LogUtil.d("bd", "加密随机数接口响应报文 ：" + new Gson().toJson(response));
                        // Only code "B0000" yields an encrypted random. Any other code, like a
                        // transport failure, still reaches case 3 with obj null, so the flow can
                        // end or roll back instead of stalling.
                        if (response.getRspnInfo().getCode().equals("B0000")) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = response.getEnCardRandom();
                            if (addCtrlNo) {
                                message.arg1 = 1;
                            } else {
                                message.arg1 = -1;
                            }
                            processHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 3;
                            if (addCtrlNo) {
                                message.arg1 = 1;
                            } else {
                                message.arg1 = -1;
                            }
                            processHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Message message = new Message();
                        message.what = 3;
                        if (addCtrlNo) {
                            message.arg1 = 1;
                        } else {
                            message.arg1 = -1;
                        }
                        processHandler.sendMessage(message);
                    }
                });
    }

    // Initialises the load on the card for the current record's amount and adds the deposit and
    // consume counters to the result for the MAC2 request. If the init or either counter read
    // returns null, it posts case 5 with null.
    public void initForLoad() {
        // As in readCardInfo, a bracelet gets connectApdu before any card call.
        if (cardInfo.getCARDMEDIA().equals("手环")) {
            BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        }

        String tmpDeposittimes = readCard.getDeposittimes(AID);
        String tmpConsumetimes = readCard.getConsumetimes(AID);
        // The same init call serves both record types; only the amount comes from the current
        // record.
        ECLOADInitResultInfo eCLOADInitResult = readCard.getQCInitializeResult(AID, "01", loadList.get(curLoadListIndex).getAddAmount(), "000000000001");

        Message msg = new Message();
        if (eCLOADInitResult != null && tmpDeposittimes != null && tmpConsumetimes != null) {
            // The deposit counter is sent one higher than read: "5" becomes "6". parseInt reads it
            // as decimal, and the consume count is passed unchanged.
            int newDeposittimes = Integer.parseInt(tmpDeposittimes) + 1;
            eCLOADInitResult.setDepositTimes(newDeposittimes + "");
            eCLOADInitResult.setConsumeTimes(tmpConsumetimes);
            msg.what = 5;
            msg.obj = eCLOADInitResult;
            processHandler.sendMessage(msg);
        } else {
            msg.what = 5;
            msg.obj = null;
            processHandler.sendMessage(msg);
        }
    }

    // Sends the init result and the current record to the server and turns the reply into the card
    // command for case 6, or into null.
    private void getMac2(ECLOADInitResultInfo result) {
        String walletBalance;
        walletBalance = result.getWalletBalance();

        String params = null;
        // Top-up request: eco builds it from the init result, the load number, the amount and the
        // card serial; the wallet balance read above is not part of it.
        if (isQC) {
            QCRetroCollectionReq record = new QCRetroCollectionReq();
            QCRetroCollectionReq qcRetroCollectionReq = eco.getQCRetroCollectionJson(record, result, loadList.get(curLoadListIndex).getLoadNo(),
                    loadList.get(curLoadListIndex).getAddAmount(), cardSerialNo);
            CommonInfoReq infoReq = new CommonInfoReq();
            infoReq.setParams(qcRetroCollectionReq);
            infoReq.setUrl("loadBoardReceive");
            params = new Gson().toJson(infoReq);

            LogUtil.e("bd", "充值补登补登接口上送报文 :" + params);

        } else {
            // The subsidy request gets the card id, serial, organisation, card type "1" and both
            // counters here. It is then passed to eco with the load number, amount, wallet
            // balance, init result and cardCurCtrlNo, and sent as params.
            SubsidyCollectionReq subsidyCollectionReq = new SubsidyCollectionReq();
            subsidyCollectionReq.setCARDID(cardInfo.getCARDID());
            subsidyCollectionReq.setCARDSERIALNO(cardInfo.getCARDSERIALNO());
            subsidyCollectionReq.setORGID(HBApplication.getOrgId());
            subsidyCollectionReq.setCARDTYPE("1");
            subsidyCollectionReq.setDEPOSITTIMES(result.getDepositTimes());
            subsidyCollectionReq.setCONSUMETIMES(result.getConsumeTimes());
            eco.getSubsidyCollectionReqJson(subsidyCollectionReq, loadList.get(curLoadListIndex).getLoadNo(), loadList.get(curLoadListIndex).getAddAmount(), walletBalance, result, cardCurCtrlNo);

            CommonInfoReq subsidyCollectionInfo = new CommonInfoReq();
            subsidyCollectionInfo.setParams(subsidyCollectionReq);
            subsidyCollectionInfo.setUrl("receiveSubsidy");
            params = new Gson().toJson(subsidyCollectionInfo);

            LogUtil.e("bd", "补助补登接口上送报文 :" + params);
        }

        Log.d("reloadActivity", "start reload req param " + params);

        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), params, new HttpCallBack<QCRetroCollectionResp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, QCRetroCollectionResp response) {
                LogUtil.e("bd", "充值脚本返回报文 :" + new Gson().toJson(response));

                String retCode = response.getRETCODE();
                // Only "AAAAAAA" counts as accepted. From here on, any failure of this record is
                // reported to the server by ReloadConfirm.
                if (retCode.equals("AAAAAAA")) {
                    getMac2Called = true;
                    Message message = new Message();
                    message.what = 6;
                    // Accepted but without a MAC2: case 6 gets null and takes its failure path,
                    // and getMac2Called stays true, so that failure is still confirmed to the
                    // server.
                    if (TextUtils.isEmpty(response.getMAC2())) {
                        message.obj = null;
                    } else {
                        // The command is the fixed prefix "805200000b" followed by TRANDATE,
                        // TRANTIME and MAC2, as the server sent them.
                        message.obj = "805200000b" + response.getTRANDATE() + response.getTRANTIME() + response.getMAC2();
                        LogUtil.d("bd", "8052指令: " + (String) message.obj);
                    }
                    processHandler.sendMessage(message);
                } else {
                    // Rejected: the code is kept for the result screen, and case 6 receives an
                    // empty message with obj null.
                    errorCode = retCode;
                    processHandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                // Transport failure: same null path, with errorCode left as it was.
                super.onFailure(statusCode, headers, responseString, throwable);
                processHandler.sendEmptyMessage(6);
            }
        });
    }

    // Reports the outcome of the current record. State "0" comes with the card's TAC after a
    // successful write. State "1" means the control number was rolled back or never changed,
    // including a serial mismatch, and state "2" means a rollback was needed but not done. Every
    // outcome ends in case 8.
    private void ReloadConfirm(final String state, final String tac) {
        // Before a MAC2 request is accepted, no confirm is posted; both branches send case 8 with
        // arg1 left at 0, which case 8 treats as a failed record.
        if (!getMac2Called) {
            if (state.equals("0")) {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = "success";
                processHandler.sendMessage(msg);
            } else {
                processHandler.sendEmptyMessage(8);
            }
        } else {
            String params = null;
            // Top-up confirm carries only the load number and the state; the tac is not sent.
            if (isQC) {
                QCReloadConfirmReq qcReloadConfirmReq = new QCReloadConfirmReq();
                qcReloadConfirmReq.setLOADNO(loadList.get(curLoadListIndex).getLoadNo());
                qcReloadConfirmReq.setRST(state);
                CommonInfoReq infoReq = new CommonInfoReq();
                infoReq.setParams(qcReloadConfirmReq);
                infoReq.setUrl("loadBoardConfirm");
                params = new Gson().toJson(infoReq);

                LogUtil.d("bd", "充值补登补登确认接口 :" + params);

            } else {
                // Subsidy confirm carries the card id, card type "1", the state as RESULT, the
                // load number as TRANID, and the TAC.
                SubsidyLoadConfirmReq subsidyLoadConfirmReq = new SubsidyLoadConfirmReq();
                subsidyLoadConfirmReq.setCARDID(cardInfo.getCARDID());
                subsidyLoadConfirmReq.setCARDTYPE("1");
                subsidyLoadConfirmReq.setRESULT(state);
                subsidyLoadConfirmReq.setTRANID(loadList.get(curLoadListIndex).getLoadNo());
                subsidyLoadConfirmReq.setTAC(tac);
                CommonInfoReq infoReq = new CommonInfoReq();
                infoReq.setParams(subsidyLoadConfirmReq);
                infoReq.setUrl("subsidyResult");
                params = new Gson().toJson(infoReq);
                LogUtil.d("bd", "补助补登确认接口 :" + params);
            }

            String sharedPreferencesName = null;
            if (isQC) {
                sharedPreferencesName = "LOAD_LIST";
            } else {
                sharedPreferencesName = "SUBSIDY_LIST";
            }

            final String jsonData = params;
            // The confirm payload is stored under "<orgId>_<cardNo>" before it is posted, in
            // LOAD_LIST or SUBSIDY_LIST depending on isQC. It is removed only when the confirm
            // reply is "AAAAAAA". There is one key per card; while it is held, case -1 starts no
            // further record.
            SharedPreferences mLoadList = getSharedPreferences(sharedPreferencesName
                    , 0);
            final SharedPreferences.Editor mloadListEditor = mLoadList
                    .edit();
            mloadListEditor.putString(HBApplication.getOrgId() + "_"
                            + cardInfo.getCARDNO(),
                    jsonData).apply();

            Log.d("RechargeActivity", "重复通知数据: " + jsonData);

            Log.d("loadConfirm", "confirm req param:" + jsonData);

            AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), params, new HttpCallBack<QCRetroCollectionconfirmResp>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String content, QCRetroCollectionconfirmResp response) {
                    LogUtil.e("bd", "充值补登补登确认接口响应报文 ：" + new Gson().toJson(response));
                    String returnCode = null;
                    returnCode = response.getRETCODE();
                    LogUtil.e("bd", "补登确认code ：" + returnCode);

                    Message message = new Message();
                    message.what = 8;

                    // A null code or any code other than "AAAAAAA" leaves the stored payload in
                    // place.
                    if (returnCode != null) {
                        if (returnCode.equals("AAAAAAA")) {//接口通知成功
                            mloadListEditor.remove(
                                    HBApplication.getOrgId() + "_"
                                            + cardInfo.getCARDNO()).apply();
                        }
                    }

                    // The record result depends only on state, not on the reply code: a card that
                    // was written counts as loaded whatever the server replied.
                    if (state.equals("0")) {
                        message.arg1 = 1;
                        processHandler.sendMessage(message);
                    } else {
                        message.arg1 = -1;
                        processHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message message = new Message();
                    message.what = 8;
                    // A transport failure after a successful card write still counts the record
                    // (arg1 1) and hands the stored payload along in msg.obj.
                    if (state.equals("0")) {
                        message.arg1 = 1;
                        message.obj = jsonData;
                        processHandler.sendMessage(message);
                    } else {
                        message.arg1 = -1;
                        processHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    // Opens DeviceChooseActivity; the chosen address returns to onActivityResult under request
    // code 128.
    public void getBtAddress() {
        Intent serverIntent = new Intent(this, DeviceChooseActivity.class);
        startActivityForResult(serverIntent, 128);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
        switch (requestCode) {
            case 128:
                // Only result code 1 is read; any other code leaves the screen as it is.
                if (resultCode == 1) {
                    // MAC地址，由DeviceChooseActivity设置返回
                    deviceAddress = data.getExtras().getString(
                            HBApplication.EXTRA_DEVICE_ADDRESS);
                    LogUtil.d(TAG, "=== strDevAddress "
                            + deviceAddress);
                    // Once the address is stored, loading starts at -1 without a separate connect
                    // call here.
                    processHandler.sendEmptyMessage(-1);
                }
                break;
        }
    }

    // Shared by the terminal connect in the button handler and the bracelet connect in message 11.
    public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

        @Override
        public void onResult(int errorCode, String result) {
            LogUtil.e("wz", "errorCode :" + errorCode);
            // The dialog is hidden first, so that -1 can show it again with the loading title.
            processHandler.sendEmptyMessage(100);
            // Code 0 starts the first record; any other code ends the screen with a connection
            // failure.
            if (errorCode == 0) {
                processHandler.sendEmptyMessage(-1);
            } else {
                startActivity(OperationResultActivity.getIntent(ReloadActivity.this, "补登", false, "手环连接失败，请重试"));
                finish();
            }
        }

    }

    // Sends the MAC2 command to the card on the handler's thread and posts case 7 with the TAC, or
    // with null.
    private void writeMac2(String mac2Command) {
        Message message = new Message();
        message.what = 7;
        String result = readCard.sendWriteCardReqResult(mac2Command);
        LogUtil.d("bd", "充值脚本返回值 :" + result);

        if (result == null) {
            message.obj = null;
        } else {
            // A reply ending in "9000" is kept without those four characters, so "1A2B3C4D9000"
            // becomes "1A2B3C4D". Any other ending, like a null reply, gives null.
            if ("9000".equals(result.substring(result.length() - 4))) {
                message.obj = result.substring(0, result.length() - 4);
            } else {
                message.obj = null;
            }
        }

        processHandler.sendMessage(message);
    }

    // Runs on the worker thread started by case -1. It checks that the card in reach is the one in
    // cardInfo, remembers the BLE address for it, reads the control number for the record type and
    // checks the PIN. It reports to case 0, or to case 48 on a serial mismatch.
    private void readCardInfo() {
        if (cardMedia.equals("手环")) {
            BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
        }
        cardSerialNo = cardInfo.getCARDSERIALNO();
        // Both serials must be non-empty and equal ignoring case; otherwise nothing more is read
        // and 48 is posted.
        String cardSerialNoFromDevice = readCard.getCardSerialNo(AID);
        if (cardSerialNoFromDevice != null
                && !TextUtils.isEmpty(cardSerialNo)
                && !TextUtils.isEmpty(cardSerialNoFromDevice)
                && cardSerialNo
                .equalsIgnoreCase(cardSerialNoFromDevice)) {
            // The address is stored before any further card read, so it is remembered even when a
            // later step fails.
            SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, HBApplication.getOrgId() + cardSerialNoFromDevice, address);
            cardCurCtrlNo = null;
            // Exceptions are swallowed, so a failed read shows up below as a null control number.
            if (isQC) {
                try {
                    cardCurCtrlNo = readCard.getCQControlNumber(AID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.d("bd", "充值控制序列号cardCurCtrlNo :"
                        + cardCurCtrlNo);
            } else {
                try {
                    cardCurCtrlNo = readCard.getSubsidyControlNumber(AID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.d("bd", "补助控制序列号cardCurCtrlNo :"
                        + cardCurCtrlNo);
            }

            Message message;
            if (cardCurCtrlNo == null) {
                message = new Message();
                message.what = 0;
                message.arg1 = -1;
                message.obj = "卡片读取失败，请重试";
                processHandler.sendMessage(message);
            } else {
                // The PIN check runs only after the control number is read; both failures end the
                // run through case 0, each with its own message.
                if (readCard.verifyCardPin()) {
                    message = new Message();
                    message.what = 0;
                    message.arg1 = 1;
                    processHandler.sendMessage(message);
                } else {
                    message = new Message();
                    message.what = 0;
                    message.arg1 = -1;
                    message.obj = "卡片校验失败，请检查卡片或咨询管理员。";
                    processHandler.sendMessage(message);
                }
            }

        } else {
            processHandler.sendEmptyMessage(48);
        }
    }
}
