/*
 * Runs APDU exchanges with a BLE device over GATT. TSP_Open connects through BluetoothLeService,
 * discovers services and binds an RX characteristic (with notifications) and a TX characteristic.
 * TSP_Apdu wraps a hex APDU in a 10-byte header, writes it in chunks of at most 20 bytes, and
 * polls until the reply handler puts a nonzero SW into the shared nRet. Replies arrive on the
 * "tspMessage" thread as message 2 and connection states as message 1, which sets the mStatus that
 * Open, Close and Apdu poll. Every wait is measured in seconds by one runnable on the "tspWait"
 * thread, which raises isWaitingTimes while isWaiting is true, so each wait sets isWaiting, posts
 * the runnable and removes it afterwards.
 */
package com.seltarix.icm.icmlib.tsp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.seltarix.icm.icmlib.LogManagerMiddWare.LogManagerMiddWare;
import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.tspdatastructure.TspDataConstant;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.util.List;

/**
 * 基于BLE的TSP传输实现。
 */
@SuppressLint("NewApi")
public class BleTsp implements PubKeyTypes, TspDataConstant {

    /**
     * Static, so all instances share one service and each constructor replaces it; it is created
     * with MessageHandle so its events reach the handler below.
     */
    private static BluetoothLeService mBluetoothLeService;

    protected static final String TAG = "BLETSP";
    public static final boolean TSP_SENDDBG = false;
    /* 当前固件指令长度 */
    private static int BLE_APDU_LEN;
    /* 当前APDU指令长度 */
    private static int cur_apdu_len;
    String TSP_TAG = "BLETSP";
    String strRcv = new String();
    String sendStr = new String();
    /* 连接上Gatt服务之后，获取到的特征值 */
    private static BluetoothGattCharacteristic mRxCharacteristic;
    /**
     * Set only on the success path of TSP_Open; senddata writes every outgoing chunk through it,
     * so a successful open must come before any send.
     */
    private static BluetoothGattCharacteristic mTxCharacteristic;
    /**
     * Hosts the seconds-counting runnable, so counting never blocks the thread that is polling.
     */
    private HandlerThread mythread = null;
    private HandlerThread Messagethread = null;
    private HandlerThread writeThread = null;
    /**
     * Also used as the monitor for posting the runnable in TSP_Open and TSP_Close.
     */
    private Handler tspSendHandle = null;
    private Handler MessageHandle = null;
    /* 1:断开 2:连接中 3:已连接 */
    private volatile int mStatus = -1;

    /**
     * Always returns null; callers read state from the iState that Open, Close and Apdu write into
     * the descriptor.
     */
    public DEVICE TSP_GetDevState() {
        return null;
    }

    /**
     * Holds the most recently framed outgoing bytes; senddata slices them into chunks.
     */
    private byte[] SendApduByte;
    private Context mContext = null;

    private BluetoothGattService mBluetoothGattRxService;
    private BluetoothGattService mBluetoothGattTxService;

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final int MESSAGE_BATTERY_READED = 7;
    /**
     * Written on the message thread and read by TSP_Apdu on the caller's thread; the length of
     * retData caps the reply length a header may announce.
     */
    public RetDataAPDU nRet = new RetDataAPDU();

    /**
     * Seconds elapsed in the current wait; volatile because the runnable's thread writes it while
     * caller threads and the message thread read or reset it.
     */
    private volatile int isWaitingTimes = 0;
    /**
     * Limit, in runnable ticks of about one second, for the connect, discovery, notification and
     * disconnect waits.
     */
    private int maxWaitTimes = 1000;

    /**
     * Tick limit for TSP_Apdu; a matching status frame in MessageHandle can set it to 300 and
     * restart the count.
     */
    private int nWaitCounter = 0;
    private boolean isWaiting = false;
    /**
     * 当前尝试发送APDU时间
     */
    long currenttime = 0;
    /**
     * 用来接收固件/设备断连信息
     */
    private Handler BleHandler = null;

    /**
     * Resends made in the current TSP_Apdu call; capped at 3.
     */
    private int iRepeatSendTimes = 0;

    private String mDeviceAddress;
    private int nPojectNum = 0; /* 0:GATT 1:CEB2.0 */
    /**
     * Set by message 6 and cleared by TSP_Open before it waits for discovery.
     */
    private volatile boolean serviceDiscoveryFinished = false;


    /**
     * Both HandlerThreads are started before the service is built, so the looper MessageHandle
     * needs exists when events begin to arrive.
     */
    @SuppressLint("HandlerLeak")
    public BleTsp(Context mContext, Handler hd) {
        this.mContext = mContext;
        BleHandler = hd;
        mythread = new HandlerThread("tspWait");
        mythread.start();
        tspSendHandle = new Handler(mythread.getLooper());
        Messagethread = new HandlerThread("tspMessage");
        Messagethread.start();

        // Runs on Messagethread, so reply reassembly never overlaps itself; TSP_Apdu sees its
        // results only through nRet.SW.
        MessageHandle = new Handler(Messagethread.getLooper()) {

            @Override
            public void handleMessage(Message mMessage) {
                switch (mMessage.what) {
                    case 1: { // 连接状态变化
                        mStatus = mMessage.arg1;
                        if (BleHandler != null) {
                            Message msg = new Message();
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("type", 2);
                            mBundle.putInt("state", mStatus);
                            msg.setData(mBundle);
                            msg.what = 200;
                            // Only the disconnected state (1) is forwarded to the app handler, as
                            // what 200 with type 2; other states only update mStatus for polling.
                            if (mStatus == 1) {
                                BleHandler.sendMessage(msg);
                            }
                        }
                        break;
                    }
                    // Reassembles one reply from notification frames: a header frame announces the
                    // payload length, the payload starts at byte 10 of the first frame, and later
                    // frames carry raw payload.
                    case 2: { // 收到数据
                        byte[] RData = (byte[]) (mMessage.obj);
                        // A header is a frame of at least 3 bytes whose first byte is 0x80 or
                        // 0x81.
                        if (RData.length >= 3 && (((RData[0] & 0xff) == 0x80) || ((RData[0] & 0xff) == 0x81))) {
                            // Both counters are equal only when no reply is in progress (both 0),
                            // so a continuation frame that begins with 0x80 is never read as a new
                            // header.
                            if (cur_apdu_len == BLE_APDU_LEN) {
                                // Little-endian length: bytes 0x23 and 0x00 give 35.
                                BLE_APDU_LEN = (RData[1] & 0xff) + (RData[2] & 0xff) * 256;
                                // A declared length that would overflow nRet.retData drops the
                                // reply; SW stays 0, so TSP_Apdu waits on until another reply
                                // arrives or it times out.
                                if (BLE_APDU_LEN > nRet.retData.length) {
                                    resetReceiveState();
                                    break;
                                }
                            }
                        }

                        // No length is pending, so the frame is a status frame matched by exact
                        // hex: the first sets SW 0x9401, which TSP_Apdu answers with a resend; the
                        // second restarts the count with a limit of 300.
                        if (BLE_APDU_LEN == 0) {
                            cur_apdu_len = 0;
                            BLE_APDU_LEN = 0;
                            String strData = PubUtils.HexTostr(RData);
                            if (strData.equalsIgnoreCase("8000000000000040fe00")) {
                                nRet.SW = 0x9401;
                            }
                            if (strData.equalsIgnoreCase("80000000000000800100")) {
                                isWaitingTimes = 0;
                                nWaitCounter = 300;
                            }
                            break;
                        }
                        // A payload of 10 bytes or fewer fits entirely in the header frame; a
                        // length of 7 needs a frame of at least 17 bytes.
                        if (BLE_APDU_LEN <= 10) {
                            if (RData.length < 10 + BLE_APDU_LEN) {
                                resetReceiveState();
                                break;
                            }
                            cur_apdu_len = BLE_APDU_LEN;
                            System.arraycopy(RData, 10, nRet.retData, 0, cur_apdu_len);// 拷贝数据
                            nRet.retDataLen = cur_apdu_len;

                            // Only this exact payload keeps its full length with SW 0x9000; any
                            // other short reply has its last two bytes stripped and decoded as the
                            // status word.
                            if (PubUtils.HexTostr(nRet.retData, nRet.retDataLen).equals("3b808131fe15db")) {
                                nRet.SW = 0x9000;
                            } else {
                                nRet.retDataLen = cur_apdu_len - 2;
                                nRet.SW = PubUtils.GetDeviceStateResponse(nRet.retData, cur_apdu_len);
                            }
                            // Reset so the next frame is read as a new header.
                            BLE_APDU_LEN = 0;
                            cur_apdu_len = 0;

                            break;
                        }
                        // First frame of a long reply: 10 header bytes plus the first 10 payload
                        // bytes, so it must be at least 20 bytes.
                        if (cur_apdu_len == 0) {
                            if (RData.length < 20) {
                                resetReceiveState();
                                break;
                            }
                            System.arraycopy(RData, 10, nRet.retData, 0, 10);// 剔除固件指令首阵数据
                            cur_apdu_len += 10;
                        } else {
                            // Final frame when 20 or fewer bytes remain. For length 35: the first
                            // frame gives 10, the next gives 20 (30 in total), and the last gives
                            // 5, reaching 35 with retDataLen 33.
                            if (BLE_APDU_LEN - cur_apdu_len <= 20) {
                                if (RData.length < BLE_APDU_LEN - cur_apdu_len) {
                                    resetReceiveState();
                                    break;
                                }
                                System.arraycopy(RData, 0, nRet.retData, cur_apdu_len, BLE_APDU_LEN - cur_apdu_len);
                                cur_apdu_len = BLE_APDU_LEN;
                                // The last two bytes are the status word, so they are left out of
                                // retDataLen but still passed to GetDeviceStateResponse.
                                nRet.retDataLen = cur_apdu_len - 2;
                                nRet.SW = PubUtils.GetDeviceStateResponse(nRet.retData, cur_apdu_len);
                                BLE_APDU_LEN = 0;
                                cur_apdu_len = 0;
                                break;
                            } else {
                                if (RData.length < 20) {
                                    resetReceiveState();
                                    break;
                                }
                                // Middle frames must carry a full 20 payload bytes.
                                System.arraycopy(RData, 0, nRet.retData, cur_apdu_len, 20);
                                cur_apdu_len += 20;
                            }
                        }
                        break;
                    }

                    case 3:
                    case 4:
                    case 5:
                        break;
                    case 6: // 服务发现完成
                        // Ends the busy wait in TSP_Open that follows doDiscoverServices.
                        serviceDiscoveryFinished = true;
                        break;
                }
            }
        };

        // Created last, so the service can only post to a handler that is already fully built.
        mBluetoothLeService = new BluetoothLeService(mContext, MessageHandle);
    }

    /**
     * Drops a partial reply; nRet.SW is not touched, so a waiting TSP_Apdu keeps polling.
     */
    private void resetReceiveState() {
        BLE_APDU_LEN = 0;
        cur_apdu_len = 0;
    }

    /**
     * （功能说明）
     * 将BLE设备标记为可用，返回0
     *
     * @param pBufferDev 接口参数变量
     * @return int
     */
    public int TSP_ListDevices(DEVICE[] pBufferDev) {
        // Needs an array of at least two elements with a non-null element at index 1; only that
        // slot is filled.
        pBufferDev[1].iType = 262144;
        pBufferDev[1].bValid = true;
        return 0;
    }

    /**
     * @param deviceDescriptor 描述设备的信息
     * @return 0成功，否则为错误码
     * @方法说明 打开deviceDescriptor对应的设备端口，进行连接。
     */
    public int TSP_Open(DEVICE deviceDescriptor) {
        // An invalid descriptor returns this fixed code without any connect attempt.
        boolean required = deviceDescriptor.bValid;
        if (!required)
            return -2147479550;
        mDeviceAddress = deviceDescriptor.strDeviceName;
        // Set to connecting before connect so that a 1 left over from an earlier disconnect does
        // not end the wait below at once.
        mStatus = 2;
        // If connect returns false the descriptor is left unchanged and the method falls through
        // to the final Integer.MIN_VALUE.
        required = mBluetoothLeService.connect(mDeviceAddress);
        if (required) {
            deviceDescriptor.iInUse = 1;
            deviceDescriptor.iFlags = 1;
            deviceDescriptor.iRevered1 = 2;
            isWaitingTimes = 0;
            isWaiting = true;
            serviceDiscoveryFinished = false;
            synchronized (tspSendHandle) {
                tspSendHandle.post(runnable);
            }
            // Polls every 5 ms (the sleep at the end of the loop) for up to maxWaitTimes ticks,
            // until the device reports connected (3) or disconnected (1).
            while (isWaitingTimes < maxWaitTimes) {
                if (mStatus == 1) {
                    isWaiting = false;
                    tspSendHandle.removeCallbacks(runnable);
                    // A disconnect during the wait cancels the counter and runs the whole open
                    // again, reconnecting with a fresh count.
                    return TSP_Open(deviceDescriptor);
                }
                if (mStatus == 3) {
                    mBluetoothLeService.doDiscoverServices();

                    // Spins without sleeping until message 6 arrives or the count runs out; in
                    // both cases the code goes on to read the services.
                    while (serviceDiscoveryFinished == false) {
                        if (isWaitingTimes < maxWaitTimes) {

                        } else {
                            break;
                        }
                        if (mStatus == 1) {
                            isWaiting = false;
                            tspSendHandle.removeCallbacks(runnable);
                            return TSP_Open(deviceDescriptor);
                        }
                    }

                    // No service list means the link is closed, iState is set to 1, and the open
                    // fails.
                    List<BluetoothGattService> gattServices = mBluetoothLeService.getSupportedGattServices();
                    if (gattServices == null) {
                        isWaiting = false;
                        tspSendHandle.removeCallbacks(runnable);
                        TSP_Close(deviceDescriptor);
                        deviceDescriptor.iState = 1;
                        return Integer.MIN_VALUE;
                    }

                    // The first matching RX service decides the variant: nPojectNum 0 for GATT, 1
                    // for CEB. The TX lookups below use the UUIDs of that same variant; services of an
                    // earlier link do not count.
                    mBluetoothGattRxService = mBluetoothGattTxService = null;
                    for (int k = 0; k < gattServices.size(); k++) {
                        if (gattServices.get(k).getUuid().equals(UUID_CLIENT_RX_SERVICES_CONFIG)) {
                            mBluetoothGattRxService = gattServices.get(k);
                            nPojectNum = 0;
                            break;
                        } else if (gattServices.get(k).getUuid().equals(UUID_CLIENT_RX_SERVICES_CONFIG_CEB)) {
                            nPojectNum = 1;
                            mBluetoothGattRxService = gattServices.get(k);
                            break;
                        }
                    }

                    if (mBluetoothGattRxService != null) {
                        boolean bFind = false;
                        // Which characteristic UUID matches depends on the variant chosen by the
                        // service match above.
                        List<BluetoothGattCharacteristic> gattCharacteristics = mBluetoothGattRxService.getCharacteristics();
                        int k;
                        for (k = 0; k < gattCharacteristics.size(); k++) {
                            if (nPojectNum == 0) {
                                if (gattCharacteristics.get(k).getUuid().equals(UUID_CLIENT_RX_CHARACTERISTIC_CONFIG)) {
                                    bFind = true;
                                    break;
                                }
                            } else if (nPojectNum == 1) {
                                if (gattCharacteristics.get(k).getUuid().equals(UUID_CLIENT_RX_CHARACTERISTIC_CONFIG_CEB)) {
                                    bFind = true;
                                    break;
                                }
                            }
                        }

                        // If no RX characteristic matches, this block is skipped and the code goes
                        // on to the TX lookup.
                        if (bFind == true) {
                            mRxCharacteristic = gattCharacteristics.get(k);
                            // Notifications are enabled only when the characteristic has
                            // PROPERTY_NOTIFY; otherwise no descriptor write is awaited.
                            if ((gattCharacteristics.get(k).getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0) {

                            } else {
                                LogManagerMiddWare.MiddAndTransD(TSP_TAG, "enable notification k=" + k + "UUId=" + gattCharacteristics.get(k).getUuid());
                                // Cleared before the request so the wait below can only end on the
                                // completion of this write.
                                BluetoothLeService.desWriteFin = false;
                                mBluetoothLeService.setCharacteristicNotification(gattCharacteristics.get(k), true, gattCharacteristics.get(k).getUuid());

                                // Busy wait, with no sleep, until desWriteFin turns true, the
                                // count runs out, or a disconnect restarts the open.
                                while (BluetoothLeService.desWriteFin == false) {
                                    if (isWaitingTimes < maxWaitTimes) {

                                    } else {
                                        break;
                                    }
                                    if (mStatus == 1) {
                                        isWaiting = false;
                                        tspSendHandle.removeCallbacks(runnable);
                                        return TSP_Open(deviceDescriptor);
                                    }
                                }

                                // The descriptor write never finished within the limit, so the
                                // open closes the link and fails.
                                if (BluetoothLeService.desWriteFin == false) {
                                    isWaiting = false;
                                    tspSendHandle.removeCallbacks(runnable);
                                    deviceDescriptor.iState = mStatus;
                                    TSP_Close(deviceDescriptor);
                                    return Integer.MIN_VALUE;
                                }
                            }
                        }
                    } else {
                        isWaiting = false;
                        tspSendHandle.removeCallbacks(runnable);
                        deviceDescriptor.iState = mStatus;
                        TSP_Close(deviceDescriptor);
                        return Integer.MIN_VALUE;
                    }
                    // bFind is reused here and stays false unless a TX characteristic matches. In
                    // that case the connection is closed and the open fails.
                    boolean bFind = false;
                    // The TX service is looked up with the UUID of the variant fixed by the RX
                    // match.
                    for (int k = 0; k < gattServices.size(); k++) {
                        if (nPojectNum == 0) {
                            if (gattServices.get(k).getUuid().equals(UUID_CLIENT_TX_SERVICES_CONFIG)) {
                                mBluetoothGattTxService = gattServices.get(k);
                                break;
                            }
                        } else if (nPojectNum == 1) {
                            if (gattServices.get(k).getUuid().equals(UUID_CLIENT_TX_SERVICES_CONFIG_CEB)) {
                                mBluetoothGattTxService = gattServices.get(k);
                                break;
                            }
                        }
                    }

                    if (mBluetoothGattTxService != null) {
                        List<BluetoothGattCharacteristic> gattCharacteristics = mBluetoothGattTxService.getCharacteristics();
                        int k;
                        for (k = 0; k < gattCharacteristics.size(); k++) {
                            if (nPojectNum == 0) {
                                if (gattCharacteristics.get(k).getUuid().equals(UUID_CLIENT_TX_CHARACTERISTIC_CONFIG)) {
                                    bFind = true;
                                    break;
                                }
                            } else if (nPojectNum == 1) {
                                if (gattCharacteristics.get(k).getUuid().equals(UUID_CLIENT_TX_CHARACTERISTIC_CONFIG_CEB)) {
                                    bFind = true;
                                    break;
                                }
                            }
                        }

                        if (bFind == true) {
                            // From here on, senddata can write to the device.
                            mTxCharacteristic = gattCharacteristics.get(k);
                        } else {
                            isWaiting = false;
                            tspSendHandle.removeCallbacks(runnable);
                            deviceDescriptor.iState = mStatus;
                            TSP_Close(deviceDescriptor);
                            return Integer.MIN_VALUE;
                        }
                    } else {
                        isWaiting = false;
                        tspSendHandle.removeCallbacks(runnable);
                        deviceDescriptor.iState = mStatus;
                        TSP_Close(deviceDescriptor);
                        return Integer.MIN_VALUE;
                    }
                    // Stops the counter; iState receives 3, the connected state that entered this
                    // branch.
                    isWaiting = false;
                    tspSendHandle.removeCallbacks(runnable);
                    deviceDescriptor.iState = mStatus;
                    try {
                        // Pauses one second before reporting success.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The count ran out before the device reported connected, so the link is closed and
            // the open fails.
            TSP_Close(deviceDescriptor);
            isWaiting = false;
            tspSendHandle.removeCallbacks(runnable);
            deviceDescriptor.iState = mStatus;
            return Integer.MIN_VALUE;

        }


        // Reached only when connect returned false.
        return Integer.MIN_VALUE;
    }


    /**
     * （功能说明）
     * BLE断开连接操作，返回0成功，1失败
     *
     * @param pDeviceDesptor 接口参数变量
     * @return int
     */
    public int TSP_Close(DEVICE pDeviceDesptor) {
        // The descriptor is marked free before disconnecting, whatever the result.
        pDeviceDesptor.iInUse = 0;
        boolean bRet = false;
        isWaitingTimes = 0;
        isWaiting = true;
        synchronized (tspSendHandle) {
            tspSendHandle.post(runnable);
        }
        // The counter is started before disconnecting; the resulting state 1 arrives through
        // message 1.
        mBluetoothLeService.disconnect();
        while (true) {
            // Polls every 5 ms; it returns 0 once mStatus is 1 (at once if it already was) and 1
            // after maxWaitTimes ticks.
            if (isWaitingTimes < maxWaitTimes) {
                if (mStatus != 1) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    bRet = true;
                    break;
                }
            } else {
                break;
            }
        }
        isWaiting = false;
        tspSendHandle.removeCallbacks(runnable);
        if (bRet == true) {
            return 0;
        }
        return 1;
    }


    /**
     * Runs on the caller's thread and blocks for 20 ms per chunk on long commands.
     */
    public void senddata(String str) {
        sendStr = str;
        int Len = sendStr.length() / 2;
        // These two exact strings go out as raw 10-byte frames without wrapping; the first equals
        // the header AdpuToDataCcid builds for a null APDU.
        if (sendStr.equals("62000000000000000000") || sendStr.equals("63000000000000000000")) {
            SendApduByte = PubUtils.StrToHex(sendStr);
            mTxCharacteristic.setValue(SendApduByte);
            mBluetoothLeService.writeCharacteristic(mTxCharacteristic);
        } else {
            // Len counts APDU bytes; above 10 the framed command exceeds 20 bytes and must be
            // split.
            if (Len > 10) {
                SendApduByte = AdpuToDataCcid(sendStr, 0);
                int k;
                int nLen = SendApduByte.length;
                // Rounds up: a 25-byte APDU frames to 35 bytes, giving nByte 2, sent as chunks of
                // 20 and 15 bytes.
                int nByte = nLen / 20;
                if ((nLen % 20) != 0) {
                    nByte++;
                }

                for (k = 0; k < nByte; k++) {
                    try {
                        // The delay comes before every chunk, the first one included.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] byteTmp;
                    // The last chunk takes whatever remains, which is a full 20 bytes when the
                    // length divides evenly.
                    if (k == (nByte - 1)) {
                        byteTmp = new byte[SendApduByte.length - k * 20];
                        System.arraycopy(SendApduByte, k * 20, byteTmp, 0, SendApduByte.length - k * 20);
                        mTxCharacteristic.setValue(byteTmp);
                    } else {
                        byteTmp = new byte[20];
                        System.arraycopy(SendApduByte, k * 20, byteTmp, 0, 20);
                        mTxCharacteristic.setValue(byteTmp);
                    }
                    mBluetoothLeService.writeCharacteristic(mTxCharacteristic);
                }
            } else {
                // 10 or fewer APDU bytes frame to at most 20 bytes, so one write carries all of
                // them.
                SendApduByte = AdpuToDataCcid(sendStr, 0);
                mTxCharacteristic.setValue(SendApduByte);
                mBluetoothLeService.writeCharacteristic(mTxCharacteristic);
            }
        }
    }

    /**
     * @param strC       APDU指令
     * @param filesBytes 接口返回数据
     * @注意事项 1、超时返回1，断连返回3。2、状态码SW=9000代表成功。
     */
    public synchronized int TSP_Apdu(DEVICE pDeviceDesptor, boolean keepConfig, String strC, RetDataAPDU filesBytes, int timeout) {
        // Start time for timer_ms, so the reported time includes any resends.
        currenttime = System.currentTimeMillis();
        // SW and the receive state are cleared before sending, so a leftover reply or partial
        // frame from an earlier call cannot end this wait.
        nRet.SW = 0;
        cur_apdu_len = 0;
        BLE_APDU_LEN = 0;
        sendStr = strC;
        // Odd-length or empty hex is rejected before anything is sent or counted.
        if ((strC.length() % 2) != 0 || (strC.length() == 0)) {
            return Integer.MIN_VALUE;
        }
        // With keepConfig nothing is sent, and on a reply only SW is copied out.
        if (!keepConfig) {
            senddata(strC);
        }
        isWaitingTimes = 0;
        isWaiting = true;
        iRepeatSendTimes = 0;
        // The counter starts only after the send, so time spent writing chunks is not counted.
        tspSendHandle.post(runnable);

        if (strC.indexOf("7E4300000c") != -1 || strC.indexOf("7E400000") != -1
                || strC.indexOf("7E4B0200") != -1 || strC.indexOf("7E41000011") != -1) {
            // Both branches give the same limit; a status frame in MessageHandle may lower it to
            // 300 later.
            nWaitCounter = 1000;
        } else {
            nWaitCounter = 1000;
        }

        do {
            // Timeout returns 1 and records the current connection state in the descriptor.
            if (isWaitingTimes < nWaitCounter) {
            } else {
                isWaiting = false;
                tspSendHandle.removeCallbacks(runnable);
                pDeviceDesptor.iState = mStatus;
                return 1;
            }

            if (nRet.SW != 0) {
                // 这几种状态码最多重发3次
                if (((nRet.SW == 0x6A88) || (nRet.SW == 0x9401) || (nRet.SW == 0x7900)) && (iRepeatSendTimes < 3)) {
                    // The count is restarted and SW cleared, so each resend gets a full wait.
                    // After three resends a fourth such SW is returned as the result.
                    isWaitingTimes = 0;
                    nRet.SW = 0;
                    iRepeatSendTimes++;
                    if (!keepConfig) {
                        senddata(strC);
                    }
                } else {
                    // The caller's retData must hold at least retDataLen bytes.
                    filesBytes.SW = nRet.SW;
                    if (!keepConfig) {
                        filesBytes.retDataLen = nRet.retDataLen;
                        System.arraycopy(nRet.retData, 0, filesBytes.retData, 0, filesBytes.retDataLen);
                    }
                    isWaiting = false;
                    tspSendHandle.removeCallbacks(runnable);
                    filesBytes.timer_ms = (int) (System.currentTimeMillis() - currenttime);
                    return 0;
                }
            }

            try {
                // Polls every 1 ms; the loop ends early once mStatus reads 1 (disconnected).
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } while (mStatus != 1);
        // Disconnect returns 3 with SW -1; the loop body runs at least once before state is
        // checked.
        filesBytes.SW = -1;
        pDeviceDesptor.iState = mStatus;
        isWaiting = false;
        tspSendHandle.removeCallbacks(runnable);
        return 3;
    }

    /**
     * （功能说明） 基于CCID协议,透传APDU指令
     *
     * @param sApdu APDU指令，为null时生成断电指令，为"reset"时生成复位指令
     * @param type  写入指令头第9字节的值
     * @return byte
     */
    public byte[] AdpuToDataCcid(String sApdu, int type) {
        // Builds a frame of a 10-byte header plus payload: null gives a power-off header, "reset"
        // gives a reset header, and any other string is hex-decoded as the payload.
        int nIoCmd = 0, nLen = 0;
        byte[] baseIoCmd;
        // 0:断电 1:透传 2:复位
        if (sApdu == null) {
            nIoCmd = 0;
        } else if (sApdu.equals("reset")) {
            nIoCmd = 2;
        } else {
            nIoCmd = 1;
        }
        // Power-off and reset frames are header only; passthrough adds one byte per two hex
        // characters.
        if (nIoCmd == 0 || nIoCmd == 2) {
            baseIoCmd = new byte[10];
        } else {
            baseIoCmd = new byte[sApdu.length() / 2 + 10];
        }
        switch (nIoCmd) {
            case 0:
                baseIoCmd[0] = 0x62;
                baseIoCmd[1] = 0;
                baseIoCmd[2] = 0;
                baseIoCmd[3] = 0;
                baseIoCmd[4] = 0;
                baseIoCmd[5] = 0;
                baseIoCmd[6] = 0;
                baseIoCmd[7] = 0;
                baseIoCmd[8] = 0;
                baseIoCmd[9] = 0;
                break;
            case 1:
                // "00A4040000" gives 15 bytes: 6F 05 00 00 00 00 00 00, then type, 00, then the 5
                // payload bytes.
                byte[] ioCmd = PubUtils.StrToHex(sApdu);
                nLen = sApdu.length() / 2;
                for (int i = 0; i < ioCmd.length; i++) {
                    baseIoCmd[i + 10] = ioCmd[i];
                }
                baseIoCmd[0] = 0x6F;
                // Bytes 1 to 4 hold the payload length, least significant byte first.
                baseIoCmd[1] = (byte) (nLen);
                baseIoCmd[2] = (byte) (nLen >> 8);
                baseIoCmd[3] = (byte) (nLen >> 16);
                baseIoCmd[4] = (byte) (nLen >> 24);
                baseIoCmd[5] = 0;
                baseIoCmd[6] = 0;
                baseIoCmd[7] = 0;
                // Only passthrough frames carry type; senddata always passes 0.
                baseIoCmd[8] = (byte) type;
                baseIoCmd[9] = 0;
                break;
            case 2:
                baseIoCmd[0] = 0x6F;
                baseIoCmd[1] = 0;
                baseIoCmd[2] = 0;
                baseIoCmd[3] = 0;
                baseIoCmd[4] = 0;
                baseIoCmd[5] = 0;
                baseIoCmd[6] = 0;
                baseIoCmd[7] = 0;
                // Byte 8 set to 16 is what separates a reset frame from an empty passthrough
                // frame.
                baseIoCmd[8] = 16;
                baseIoCmd[9] = 0;
                break;
        }
        return baseIoCmd;
    }

    /* 等待计时，每秒累加一次 */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Raises the count once per second and stops at the first tick after isWaiting turns
            // false; removeCallbacks drops only a queued copy that has not started, and a copy
            // posted while one is still running waits on the single looper.
            while (isWaiting) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the counting at once.
                    isWaiting = false;
                    e.printStackTrace();
                }
                isWaitingTimes++;
            }
        }
    };

    /**
     * （功能说明）
     * 此接口用作设备重置功能，返回成功或失败代码。
     *
     * @param pDeviceDesptor 接口参数变量
     * @return int
     */
    public int TSP_Reset(DEVICE pDeviceDesptor, RetDataAPDU filesBytes) {
        // Sends the 5-byte APDU "0000000000" in a passthrough frame, not the "reset" header, and
        // returns TSP_Apdu's codes.
        return TSP_Apdu(pDeviceDesptor, false, "0000000000", filesBytes, 1);
    }

    /**
     * Call this only after the last Open, Close or Apdu has returned, because once mythread quits
     * no wait is counted anymore.
     */
    public void TSP_DestroyParams() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.close();
        }
        if (mythread != null) {
            mythread.quit();
            mythread = null;
        }
        if (Messagethread != null) {
            Messagethread.quit();
            Messagethread = null;
        }
        if (writeThread != null) {
            writeThread = null;
        }
        LogManagerMiddWare.MiddAndTransD("sss", "----------3 关闭");
    }
}
