/*
 * Wraps a DeviceManager behind the terminal interface. The constructor builds a main-looper event
 * handler and picks a CardRequest slot by mode. After that, open, exchange and close all act on
 * the shared static hbdev, whose state field is 0 while connected. openWithAddress and reopen set
 * that state to 0 on a successful connect, and close and reopen's disconnect set it to 1. scan
 * blocks the caller while a BLE scan runs for SCAN_TIMEOUT_MS, then returns every named device in
 * the static foundDevices list, which no code here clears, so devices from earlier scans are
 * included.
 */
package com.seltarix.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.seltarix.appInterface.IUKeyInterface_Terminal;
import com.seltarix.bluetooth.DeviceManager;
import com.seltarix.bluetooth.protocol.CardReader;
import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.bluetooth.protocol.ReceiveBuffer;
import com.seltarix.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class UnionPay_Terminal implements IUKeyInterface_Terminal, CardReader {
	/**
	 * Static, so every instance shares the slot chosen by the most recent initDevice call.
	 */
	public static CardRequest hbdev;
	private static Handler mainHandler;
	public DeviceManager msp;
	private Context context = null;
	private BluetoothManager bluetoothManager;
	private Handler eventHandler = null;
	private static int connectionState;
	private HandlerThread initThread = null;

	
	private static final long SCAN_TIMEOUT_MS = 2000;
	private Handler scanHandler;
	private Runnable stopScanTask = new Runnable() {
		@Override
		public void run() {
			discoveryActive = false;
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
		}
	};
	protected static boolean discoveryActive;
	BluetoothAdapter bluetoothAdapter;

	private static Runnable scanTimeoutTask = new Runnable() {
		@Override
		public void run() {
		}
	};

	private static BluetoothDevice[] scannedDevices;
	private static String className = new Exception().getStackTrace()[0].getClassName();
	private static String logTag = "<" + className + ">";
	
	
	/**
	 * eventHandler must exist before initDevice runs, because it is the handler passed on to
	 * msp.initReader.
	 */
	public UnionPay_Terminal(Context context ,int mode) {
		this.context = context;
		scanHandler = new Handler();
		eventHandler = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				switch (msg.what) {
				// Only state 1 is copied into hbdev. The message posted by close carries no
				// bundle, so getData returns an empty Bundle, getInt yields 0, and hbdev keeps the
				// state close already set.
				case 1000:		
					int state = data.getInt("state");
					if(state == 1){
						hbdev.state = state;
					}
					Log.e("sss", "----------- 连接状态改变 Handler mState = " + state);
					break;
				}
			};
		};
		initDevice(this.context, eventHandler,mode);
	}
		
	/**
	 * Keeps only devices with a non-null name, and adds each one once. A repeat advertisement from
	 * a device already in foundDevices is dropped.
	 */
	BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if (device.getName() != null) {
				BluetoothDevice fDevice;
				boolean bExist = false;
				Log.e("WYG","devicelist size="+foundDevices.size());
				for (int k = 0; k < foundDevices.size(); k++) {
					fDevice = (BluetoothDevice) foundDevices.get(k);
					// An existing entry whose address contains the new address, found by substring
					// search, marks the device as already seen.
					if (fDevice.getAddress().indexOf(device.getAddress()) != -1) {
						bExist = true;
						break;
					}
				}
				if(!bExist) {			
					foundDevices.add(device);
				}
			}
		}
	};
	
	
	static List foundDevices = new ArrayList();
	volatile boolean scanInProgress;
	/**
	 * The stop task is posted before the scan starts, so scanInProgress is cleared SCAN_TIMEOUT_MS
	 * later whatever the scan callback does. scan() waits on that flag.
	 */
	private void startScan(final boolean enable) {
		scanHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	scanInProgress = false;
					bluetoothAdapter.stopLeScan(leScanCallback);
	            }
	        }, SCAN_TIMEOUT_MS);
		
		scanInProgress = true;
		bluetoothAdapter.startLeScan(leScanCallback);
	}
	
	/**
	 * Builds five slots and gives them to DeviceManager.configure. Mode 1 then selects slot 2, and
	 * mode 2 selects slot 3 with a starting state of 3. Any other mode keeps a freshly built
	 * CardRequest. Returns the result of initReader, which the constructor does not read.
	 */
	private boolean initDevice(Context obj, Handler handler ,int mode)  {		
		
		initThread = new HandlerThread("TerminalInit");
		initThread.start();
		Handler tspInitHandler = new Handler(initThread.getLooper());
		Handler btInitHandler = new Handler(initThread.getLooper());
		initThread.quit();
		// All five slots are created and passed to DeviceManager.configure before one is picked.
		CardRequest dev[] = new CardRequest[5];
		for (int i = 0; i < 5; i++) {
			dev[i] = new CardRequest();
		}

		if (msp == null) {
			msp = new DeviceManager();
		}
		DeviceManager.configure(dev);

		hbdev = new CardRequest();
		if(mode == 1){
			hbdev = dev[2];
			hbdev.mode = mode;
		}else if(mode == 2){
			hbdev = dev[3];
			hbdev.mode = mode;
			hbdev.state = 3;
		}
		
		return msp.initReader(hbdev, obj, handler);
	}

	
	@Override
	public void close() {
		// Acts only when the reader is open (state 0). A second close therefore returns at once,
		// without disconnecting or posting again.
		if (hbdev.state != 0) {
			return;
		}
		msp.disconnect(hbdev);
		hbdev.state = 1;
		Message message = new Message();
		message.what = 1000;
		eventHandler.sendMessage(message);
	}

	@Override
	public byte[] exchangeWithData(byte[] sendBuf, int outLen) {
		int iRet = 0;
		byte[] retBuf = null;
		ReceiveBuffer ret = new ReceiveBuffer();
		iRet = msp.transmit(hbdev, false, ByteUtil.toHex(sendBuf), ret, 0);
		Log.e("WYG","ret.retDataLen = "+ret.length);
		if (iRet == 0) {
			String Result = ByteUtil.toHex(ret.data, ret.length);
			String strHexData = Result + Integer.toString(ret.status, 16);
			retBuf = ByteUtil.fromHex(strHexData);
		}

		return retBuf;
	}

	@Override
	public boolean isOpened() {
		return (hbdev.state == 0);
	}

	 @Override
	synchronized public boolean openWithAddress(String address, int outLen) {


		boolean rc = false;
		if (address != null) {
			if (address.equalsIgnoreCase(hbdev.address)) {
				if (hbdev.state == 0) {
					return true;
				}
			}

			hbdev.address = address;
			if (msp.connect(hbdev) == 0) {
				rc = true;
				hbdev.state = 0;
			}
		}
		return rc;
	}
	
	@Override
	public boolean reopen() {
		
		msp.disconnect(hbdev);
		hbdev.state = 1;
		
		String deviceMac = PreferenceManager.getDefaultSharedPreferences(context).getString("deviceMac", "");
		
		if(deviceMac != null){
			hbdev.address = deviceMac;
			if (msp.connect(hbdev) == 0) {
				hbdev.state = 0;
				Log.e("sss", "-----------true---");
				return true;
			}
			
			// A second connect attempt is made and logged, so a failed reopen makes two open attempts.
			int retry = msp.connect(hbdev);
			Log.e("sss", "-----------false-------- msp.MSP_OpenDevice(hbdev) ="+retry);
			if (retry == 0) {
				hbdev.state = 0;
				return true;
			}
		}

		return false;
	}

	
	 @Override
	public BluetoothDevice[] scan(int timeout) {
		if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
			return null;
		}
		bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			return null;
		}
		
		startScan(true);
		// block until the delayed stop task ends the scan
	    while(scanInProgress){
	    	SystemClock.sleep(10);
	    }
		
		int nCount = foundDevices.size();
		scannedDevices = new BluetoothDevice[nCount];
		for(int i = 0; i < nCount; i++){
			scannedDevices[i] = (BluetoothDevice) foundDevices.get(i);
		}
		
		return scannedDevices;
	}

	@Override
	public String softwareVersion() {
		return "V1.0.0.1";
	}

}
