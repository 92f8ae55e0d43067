/*
 * Drives a Bluetooth LE card reader through the BLEWapper singleton and LepaoProtocalImpl. init
 * registers a receiver for GATT broadcasts. scanBLE collects advertising devices, connect or
 * connectBLE opens a link to one address, and excuteAPDU wraps hex APDUs into the reader's frame
 * and unwraps the reply. mConnectState changes only in the broadcast receiver, and each broadcast
 * the receiver handles wakes threads waiting on obj_connectBLE. The single instance comes from
 * getInstance, init must run before any broadcast is seen, and release unregisters the receiver
 * and drops the instance so the next getInstance builds a fresh one.
 */
package com.seltarix.icm.icmlib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.seltarix.icm.blelib.exception.BLENotBounded;
import com.seltarix.icm.blelib.exception.BLENotEnabledException;
import com.seltarix.icm.blelib.exception.BLENotSupportException;
import com.seltarix.icm.blelib.exception.BLException;
import com.seltarix.icm.blelib.proltrol.LPException;
import com.seltarix.icm.blelib.proltrol.LepaoProtocalImpl;
import com.seltarix.icm.blelib.wapper.BLEWapper;
import com.seltarix.icm.icmlib.utils.PubKeyTypes;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.activity.ConnectBLEActivity;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.util.HandleData;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description:蓝牙表操作者
 */

public class BLEwatchOperatorImpl implements IUKeyInterface_HB,PubKeyTypes,AppDataConstant{


	/**
	 * Created by getInstance on its first call and cleared by release; it holds the application
	 * context, so a context passed on later calls is ignored.
	 */
	private static BLEwatchOperatorImpl mInstance;
	private Context mContext;


	/**
	 * Last address passed to connect or connectBLE; it is set before the attempt, so it changes
	 * even when the connection fails, and the next address is compared with it through equals.
	 */
	private Object currAddress;

	/**
	 * Monitor the receiver notifies after every broadcast it handles; a thread that wants to see a
	 * state change must wait on it while holding its lock.
	 */
	private Object obj_connectBLE = new Object();

	private BluetoothDevice currBluetoothDevice;
	/**
	 * Outcome of the latest BLEWapper connect call, written by both connect and connectBLE.
	 */
	private boolean result;
	private Context context;
	/**
	 * Devices accepted during the current scan; cleared at the start of each scanBLE call and
	 * handed whole to the scan callback each time it grows.
	 */
	private List<BluetoothDevice> scanResult = new ArrayList<>();

	private IUKeyInterface_HB.IScanBLECallback scanBLECallback;
	private String result_without;

	/**
	 * Maps GATT broadcasts to mConnectState, and a connected broadcast also stops any running
	 * scan; a services-discovered broadcast, which init registers, leaves the state unchanged but
	 * still wakes waiters.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.e("wz","action -- "+action);
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnectState = ConnectState.Connected;
				stopScanBLE();

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnectState = ConnectState.Disconnected;

			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_FAILED".equals(action)) {
                mConnectState = ConnectState.ConnectFailed;
			}else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
				mConnectState = ConnectState.Connecting;

			}

			else if ("com.example.bluetooth.le.ACTION_DATA_NOTIFY".equals(action)) {
				// 数据通知不改变连接状态
			}


			// 唤醒等待连接状态变化的线程
			synchronized (obj_connectBLE){
				obj_connectBLE.notifyAll();
			}

		}
	};


	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] data) {

			// 广播数据第5、6字节为 E1 FE 的设备才加入结果
			if (data[5]==(byte)(0xe1)&&data[6]==(byte)(0xfe)&&!scanResult.contains(device)){
				scanResult.add(device);
				scanBLECallback.onSuccess(scanResult);
			}

		}
	};


	/**
	 * Reported by getConnectState; it starts at None and moves only through the broadcast
	 * receiver.
	 */
	public enum ConnectState{
		None,Connecting,Connected,ConnectFailed,Disconnected
	}

    public ConnectState getConnectState(){
        return mConnectState;
    }


    private ConnectState mConnectState = ConnectState.None;
	public static int CONNECT_TIME_OUT = 5000;
	public static final int INTENT_CODE_ADDR = 1;
	private LepaoProtocalImpl protocal = new LepaoProtocalImpl();



	/**
	 * 取得正在连接或者已经连接的蓝牙设备
	 * @return
	 */
	public BluetoothDevice getConnectingBluetoothDevice(){
		return currBluetoothDevice;
	}


	/**
	 * BLEWapper.getInstence()扫描ble
	 * @param iScanBLECallback 扫描callback
	 */
	public void scanBLE(IUKeyInterface_HB.IScanBLECallback iScanBLECallback) {


		// The callback must be stored before scanning because mLeScanCallback reports through the
		// field; a scan that cannot start is reported as error code 1 with the exception message.
		this.scanBLECallback = iScanBLECallback;
		scanResult.clear();
		try {
			BLEWapper.getInstence().scan(new Handler(),mLeScanCallback);
		} catch (BLException e) {
			Log.e("wz", "扫描ble异常"+e.getMessage());
			scanBLECallback.onFailure(1, e.getMessage());
		}
	}


	/**
	 * 已保存蓝牙地址时扫描ble，否则打开ConnectBLEActivity选择设备
	 * @param callback 扫描callback
	 */
	public void scanBLE(IUKeyInterface_HB.IScanBLECallback callback,Context context ,CardInfo cardInfo) {
		scanBLECallback = callback;
		scanResult.clear();
		this.context = context;


        // The saved address is looked up under orgId followed by the upper-cased card serial
        // number; with a null cardInfo no lookup happens and the activity path is taken.
        String orgId = HBApplication.getOrgId();

		String cardSerialNo = "";
		String takeSPforAddress = "";
		if(null != cardInfo){
            cardSerialNo = cardInfo.getCARDSERIALNO().toUpperCase();
            // 存储的格式--orgId + cardSerialNo
            takeSPforAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId + cardSerialNo);
            LogUtil.e("wz","SP取出的蓝牙地址takeSPforAddress :" + takeSPforAddress);
        }

		// A stored address only selects this branch; the scan itself is still filtered by the
		// advertising bytes, not by that address.
		if (!TextUtils.isEmpty(takeSPforAddress)){
			// 已保存地址时直接扫描
			try {
				BLEWapper.getInstence().scan(new Handler(),mLeScanCallback);
			} catch (BLException e) {
				Log.e("wz", "扫描ble异常"+e.getMessage());
				scanBLECallback.onFailure(1, e.getMessage());
			}
		}else {

			// The device chosen in ConnectBLEActivity comes back here and reaches the caller's
			// callback as a one-element list; a null result is only logged and the caller gets no
			// callback.
			ConnectBLEActivity.getIntent(context, new ConnectBLEActivity.AddressCallback() {
				@Override
				public void onAddressCallback(ConnectBLEActivity.BleConnInfo bleConnInfo) {
					if (bleConnInfo != null) {
						LogUtil.e("address " + bleConnInfo.address);
						LogUtil.e("bluetoothDevice " + bleConnInfo.bluetoothDevice);

						BluetoothDevice bluetoothDevice = bleConnInfo.bluetoothDevice;


						List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
						list.add(bluetoothDevice);
						callback.onSuccess(list);

						LogUtil.e("get address BLEwatchOperatorImpl callback finished");
					}else {
						LogUtil.e("address cardInfo null");
					}

				}
			});
			Intent intent = new Intent(context, ConnectBLEActivity.class);
            intent.putExtra("cardInfo", cardInfo);
			context.startActivity(intent);

		}
	}

	/**
	 *	停止扫描
	 */
	public void stopScanBLE(){
		LogUtil.e("wz", "停止扫描");
		try {
			BLEWapper.getInstence().stopScan();
		} catch (BLException e) {
			Log.e("wz", "停止扫描异常:"+e.getMessage());
		}
	}

	/**
	 * 断开蓝牙连接
	 */
	public void disConnect() {
		 BLEWapper.getInstence().disconnect();
	}


	/**
	 * 连接蓝牙设备，结果通过callback返回
	 * @param addr 蓝牙地址
	 */
	@Override
	public void connect(Context context, int type, int para, Object addr, IUKeyInterface_HB.OnSafeCallback<String> callback) {

		// When already connected to a different address, the old link is dropped first; in every
		// other case no disconnect happens and the connect below goes ahead.
		if ((mConnectState==ConnectState.Connected)&& currAddress != null && !currAddress.equals(addr)) {
			if (currAddress != null && currAddress.equals(addr)) {
				callback.onResult(0, "");
			} else if (currAddress != null && !currAddress.equals(addr)) {
				 BLEWapper.getInstence().disconnect();
			}
		}

		this.currAddress = addr;

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		try {
			// addr must be a String address. An exception here or in connect is logged and
			// reported to callback with code 1.
			currBluetoothDevice = adapter.getRemoteDevice((String) addr);
			LogUtil.e("connect called");
			// The callback fires on the calling thread before connect returns, with code 0 only
			// when the wrapper reports true; mConnectState is left to the broadcast receiver.
			result = BLEWapper.getInstence().connect((String) addr);
			Log.e("wz","result ::::::"+result);
			if (result) {
				LogUtil.e("callback called");
				callback.onResult(0, "");
				LogUtil.e("callback called completed");
				return;
			}
			callback.onResult(1, "");
		} catch (Exception e) {
			Log.e("wz","result :::::: Exception" );
			e.printStackTrace();
			callback.onResult(1, "");
		}
	}
	

	/**
	 *    连接蓝牙设备
	 * @param deviceAddress the BLE public address for the remote device
	 */
	public synchronized boolean connectBLE(String deviceAddress) {

		// Same address check as connect, but the outcome is returned instead of sent to a
		// callback; connectBLE and connectApdu share the instance lock, so they cannot interleave.
		if ((mConnectState==ConnectState.Connected)&& currAddress != null && !currAddress.equals(deviceAddress)) {
			if (currAddress != null && currAddress.equals(deviceAddress)) {
                return true;
			} else if (currAddress != null && !currAddress.equals(deviceAddress)) {
				 BLEWapper.getInstence().disconnect();
			}
		}

		this.currAddress = deviceAddress;

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		try {
			currBluetoothDevice = adapter.getRemoteDevice(deviceAddress);
			// Returns false on any exception, otherwise whatever the wrapper's connect reported.
			result = BLEWapper.getInstence().connect(deviceAddress);

			Log.e("wz","result ::::::"+result);
		} catch (Exception e) {
			Log.e("wz","result :::::: Exception" );
			e.printStackTrace();
			return false;
		}

		return result;

	}
	/**
	 *    蓝牙上电指令测试
	 */
	public synchronized void connectApdu() {
		try {
            // Sends the two bytes 90 01 and only logs the reply; failures are printed and
            // swallowed, so the caller gets no signal.
            byte[] APDU = {(byte) 0x90,0x01};
			LogUtil.e("wz", "上电指令返回 :" + HandleData.bytes2HexString(protocal.test_senddata1(APDU)));
        } catch (BLException e) {
			e.printStackTrace();
		} catch (LPException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}

	}

		/**
	 *    发送APDU指令
	 */
	@Override
	public String excuteAPDU(String apdu) {
		byte[] senddata1 = null;
		String result_without = null;
		byte[] APDU;
		LogUtil.e("qc", "[apdu发送]:" + apdu);

		APDU = HandleData.hexString2Bytes(apdu);//传进来的是16进制字符串

		try {
			// 加 0x91 前缀，并在头部后插入 0x00
			if (APDU.length == 5) {
                ByteBuffer sendCmd = ByteBuffer.allocate(APDU.length + 2);
                sendCmd.put((byte) 0x91);
                sendCmd.put(Arrays.copyOfRange(APDU, 0, 4));
                sendCmd.put((byte) 0x00);
                sendCmd.put(APDU[4]);
                APDU = sendCmd.array();

            } else {
                ByteBuffer sendCmd = ByteBuffer.allocate(APDU.length + 2);
                sendCmd.put((byte) 0x91);
                sendCmd.put(Arrays.copyOfRange(APDU, 0, 5));
                sendCmd.put((byte) 0x00);
                sendCmd.put(Arrays.copyOfRange(APDU, 5, APDU.length));
                APDU = sendCmd.array();
            }
			LogUtil.e("wz", "拼接后的指令 :" + HandleData.bytes2HexString(APDU));
			senddata1 = protocal.test_senddata1(APDU);

			// Bytes 5 and 6 of the reply hold the status; 91 01 is thrown as an error so the catch
			// below leaves the result null.
			if (((senddata1.length - 5) >= 2) && (((senddata1[5] & 0xFF) == 0x91) && ((senddata1[6] & 0xFF) == 0x01))){
				throw (new Exception("返回指令错误：9101"));
			}

            // 去掉返回头，把状态字移到数据之后
            ByteBuffer byteBuffer = ByteBuffer.allocate(senddata1.length - 7);
            // The reply is read as five header bytes, two status bytes, data, then two trailing
            // bytes that are dropped. A 12-byte reply with D1 D2 D3 at indexes 7 to 9 yields D1 D2
            // D3 followed by the status, 12 - 7 = 5 bytes. With no data past the status, bytes
            // from 5 up to the trailing two are copied as they stand, so a 9-byte reply yields
            // just the status.
            if ((senddata1.length - 7) > 2) {
                byteBuffer.put(Arrays.copyOfRange(senddata1, 7, senddata1.length - 2));
                byteBuffer.put(senddata1[5]);
                byteBuffer.put(senddata1[6]);
            } else {
                byteBuffer.put(Arrays.copyOfRange(senddata1, 5, senddata1.length - 2));
            }
            result_without = HandleData.bytes2HexString(byteBuffer.array());

			LogUtil.e("qc", "[apdu返回]:" + result_without);

		} catch (BLException e) {
			e.printStackTrace();
		} catch (LPException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}

        // Every exception above is printed and swallowed, so null means the exchange failed or the
        // reply was rejected.
        return result_without;
	}
	/**
	 *    蓝牙下电指令
	 */
	public void disconnectApdu() {
		try {
            // Sends 90 00 and discards the reply; only the two protocol exceptions are caught
            // here, so a runtime exception reaches the caller.
            byte[] APDU = {(byte) 0x90,0x00};
			protocal.test_senddata1(APDU);
        } catch (BLException e) {
			e.printStackTrace();
		} catch (LPException e) {
			e.printStackTrace();
		}
	}


	public  void init(Context context) {
		try {
			// The wrapper and the receiver both use the application context saved by the
			// constructor; an unsupported, disabled or unbound adapter is only printed, and the
			// receiver is registered in every case.
			BLEWapper.getInstence().init(mContext);
		} catch (BLENotSupportException e) {
			e.printStackTrace();
		} catch (BLENotEnabledException e) {
			e.printStackTrace();
		} catch (BLENotBounded e) {
			e.printStackTrace();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_FAILED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
		mContext.registerReceiver(mGattUpdateReceiver, intentFilter);
	}

	public void release() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException; it
		// is printed so release still completes and clears the singleton.
		BLEWapper.getInstence().release();
		try {
			mContext.unregisterReceiver(mGattUpdateReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		mInstance = null;
	}

	/**
	 * 取得实例
	 *
	 * @param context
	 * @return
	 */
	public final static BLEwatchOperatorImpl getInstance(Context context) {
		// The instance is built only on the first call, so only that call's context is used.
		if (mInstance == null) {
			mInstance = new BLEwatchOperatorImpl(context);
		}
		return mInstance;
	}

	private BLEwatchOperatorImpl(Context context) {
		// Only the application context is kept, so an Activity passed in is not held by the
		// singleton.
		this.mContext = context.getApplicationContext();
	}

}
