/*
 * Finds and connects a Bluetooth key, either classic or BLE, whose advertised name equals a
 * requested serial string, and reports each outcome through ReurnResultInfterface.returnResult (0
 * success, 1 failure, 4 scan timeout). Callers must first set the result interface and call
 * initialize, which fills devList, gets the ApduServiceProvider and starts one background looper
 * that runs the connect and timeout runnables. A scan first tries the MAC and device type saved
 * through the provider; otherwise it runs classic discovery through mReceiver or a BLE scan
 * through mLeScanCallback. A name match picks devList[0] for classic or devList[1] for BLE as the
 * static hbdev and posts setup, which opens the device. mHandler receives the transport's status
 * messages and keeps hbdev.iState current; 1 means disconnected and 3 means connected.
 */
package com.seltarix.icm.icmlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.seltarix.icm.icmlib.LogManagerMiddWare.LogManagerMiddWare;
import com.seltarix.icm.icmlib.asp.ApduServiceProvider;
import com.seltarix.icm.icmlib.asp.pbocProcess;
import com.seltarix.icm.icmlib.utils.LoadingModel;
import com.seltarix.icm.icmlib.tspdatastructure.DEVICE;
import com.seltarix.icm.icmlib.tspdatastructure.RetDataAPDU;
import com.seltarix.icm.icmlib.utils.Feature_MD;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public abstract class BankBase implements AppDataConstant, Enum_Type {
	/**
	 * Element 0 of a trace taken in the static initializer is this class's own frame, so the tag
	 * carries this class's name.
	 */
	private static String CLASS_NAME = new Exception().getStackTrace()[0].getClassName();
	public static String TAG = "<" + CLASS_NAME + ">";
	public static final String BLE = "BLE";
	public static final String BTH = "BTH";
	public static final String DEVICEMAC = "DEVICEMAC";
	public static final String DEVICENAME = "BTDEVNAME";
	public static final String DEVICETYPE = "devicetype";
	/**
	 * The algorithm codes overlap (RSA and SHA1 are both 0, SM2 and SHA256 both 1), so a value
	 * means something only next to the field it is stored in, such as signAlg or hashAlg.
	 */
	public static final int RSA = 0;
	public static final int SHA1 = 0;
	public static final int SM2 = 1;
	public static final int SHA256 = 1;
	public static final int SM3 = 2;

	public BluetoothDevice bleDevice;
	/**
	 * These codes are the values written to DEVICE.iState; the disconnect paths store the literal
	 * 1, which equals STATE_DISCONNECTED.
	 */
	private static final int STATE_CONNECTED = 3;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_DISCONNECTED = 1;
	public int errorCode;
	/**
	 * Static and shared by every instance and thread; it is set to one entry of devList and nulled
	 * by disConnectBth, so it must be read once into a local wherever it can change in between.
	 */
	public static DEVICE hbdev;
	public static String mstrPin;
	public static ArrayList<LinearLayout> mViewList = new ArrayList<LinearLayout>();

	public ReurnResultInfterface mReurnResultInfterface;
	long iTimeFrogetCertm = 0;
	long iTimeTo = 0;
	public static ApduServiceProvider asp;
	RetDataAPDU retData;

	String m_strPin;
	private String RandomNum;
	private String SNAscii;

	public static byte[] bCertData;
	protected String StrCert;
	/**
	 * All eight handlers built in initialize share mythread's looper, so the runnables they post
	 * run one at a time on a single background thread.
	 */
	HandlerThread mythread = null;
	Handler connectDevHandle = null;
	Handler changepinHandle = null;
	Handler scanTimerHandle = null;
	Handler getCertHandle = null;
	Handler getCertHandle2 = null;
	Handler signHandler = null;
	Handler getCNHandler = null;
	Handler getSNHandler = null;

	public int bVerifyFlag = 0;
	int signFlag = 0;
	public static int initFlag = 0;
	static Context HBcontext;
	static Context InitContext;
	static ProgressDialog m_waitDialog;
	Dialog alertDialogwithoutok = null;
	Dialog alertDialogwithoutokVerifyPin = null;
	/* ===========================ble add===================== */
	/** 本机蓝牙的BluetoothAdapter */
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * BLE results seen so far, used to drop repeat sightings of the same address; it is cleared
	 * before each BLE scan starts.
	 */
	private ArrayList<BluetoothDevice> newdevicesList = new ArrayList<BluetoothDevice>();
	private BluetoothDevice mDevice;
	/* ===========================ble add===================== */
	Message msg = new Message();
	Dialog alertDialog = null;
	private Long time = 0L;
	AlertDialog alertDialogPin = null;
	private String transTimeStr = "";
	protected String signDataResult;
	protected String signDatas = "";
	protected byte[] signTemp;
	int contextFlag = 0;
	int bChangeFlag = 0;
	String strSerialNum;
	String strIssuer;
	String strSubject;
	String strNotBefore;
	String strNotAfter;
	String strVersion;
	String strCurPin = "";
	String strNewPin = "";
	DEVICE[] devList = null;
	/**
	 * True while mReceiver is not registered; each unregister path checks and resets it, because
	 * unregistering a receiver that is not registered throws.
	 */
	private boolean registerFlag = true;

	boolean FILE_LOG = false;
	/**
	 * Connect timeout in seconds passed to OpenDevice: connect copies its iTimer argument, while
	 * message 66 derives it from iScanTimerOut, e.g. 10000 ms gives 10.
	 */
	private int iConnectTimerOut = 0;
	// -----------------------ref edittext-------------
	EditText pinEditText;
	Button m_btnVerify;
	Button m_btnCancel;
	EditText m_editPin;
	Dialog alertDialogVerifyPin;
	Activity verifyPinActivity;
	Context verifyPinContext;

	// -----------------------for changepin activity-------------
	static Context changePinContext;

	// -----------------------for sign activity-------------
	static Context signContext;
	public static byte[] pinDATA;
	public int handShake = 0;
	protected int hashAlg = -1;
	protected int signAlg = -1;
	public boolean isScanAll = false;
	public int certType = 2;

	protected int currentStepErrorCode = 0;
	protected int pinRemainChanceNum = 0;
	protected int currentWorkingAid = 0;

	pbocProcess mPbocProcess =new pbocProcess(0);

	/**
	 * request carries the result code; connectDevReturn puts the device MAC in the last argument
	 * and leaves the other two null.
	 */
	public interface ReurnResultInfterface {
	
		public void returnResult(int request, String callbackStr, String errorMessage, String successMessageTmp);

	}

	// 蓝牙端
	Runnable connectDevRunable = new Runnable() {

		@Override
		public void run() {
			setup(hbdev, iConnectTimerOut);
		}
	};

	/**
	 * setProjectParams runs first so the subclass can configure itself before any device work.
	 * mBtAdapter stays null on hardware without Bluetooth, which the scan methods report as
	 * failure 1. EnumDevices fills the two-slot devList that initializeDev and scanAllInit index
	 * into. A LoadingModel failure is only logged and does not stop initialization.
	 */
	public void initialize(Context context) {
        setProjectParams();

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		HBcontext = context;
		mythread = new HandlerThread("connectDev");
		mythread.start();
		connectDevHandle = new Handler(mythread.getLooper());
		changepinHandle = new Handler(mythread.getLooper());
		scanTimerHandle = new Handler(mythread.getLooper());
		getCertHandle = new Handler(mythread.getLooper());
		getCertHandle2 = new Handler(mythread.getLooper());
		signHandler = new Handler(mythread.getLooper());
		getCNHandler = new Handler(mythread.getLooper());
		getSNHandler = new Handler(mythread.getLooper());
		devList = new DEVICE[2];
		retData = new RetDataAPDU();
		LogManagerMiddWare.MiddAndTransV(TAG, "CCBbank_HB new ApduServiceProvider");
		asp = ApduServiceProvider.getInstance();
		asp.tsp.EnumDevices(devList);
		try {
			new LoadingModel(context);
		} catch (Exception e) {
			LogManagerMiddWare.MiddAndTransE(TAG, "model.txt: " + e.getMessage());
		}


	}

    /**
     * Subclass hook, called at the very start of initialize.
     */
    public abstract void setProjectParams();

	/**
	 * 同时扫描ble与经典蓝牙的设备
	 */
	public void scanAllTypeDeviceAndConnect(Context context, int iTimeOut, String SN) {

		isScanAll = true;
		// 先经典蓝牙再ble
		BTHScanAndConnect(context, iTimeOut, SN);
	}

	/**
	 * Only acts when no device is selected: classic uses devList[0], BLE uses devList[1] and also
	 * builds the LE scan callback. It returns false when the platform lacks the needed feature or
	 * the transport fails to initialize, and true at once when hbdev is already set.
	 */
	public boolean initializeDev(boolean isBTHDevice) {
		if (hbdev == null) {
			Log.e("zzg", " hbdev = null ,initializeDev call ");
			hbdev = new DEVICE();
			boolean result;
			if (isBTHDevice) {
				hbdev = devList[0];
				asp.ASP_setAspDev(hbdev);
				if (!HBcontext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
					return false;
				}
			} else {
				hbdev = devList[1];
				asp.ASP_setAspDev(hbdev);

				if (!HBcontext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					return false;
				}
				initLeScanCallback();
			}
			result = asp.tsp.InitialzeTsp(hbdev, 0, HBcontext.getApplicationContext(), mHandler);

			if (!result)
				return false;
		}
		return true;

	}

	/**
	 * Marks the device disconnected and drops hbdev, so the next initializeDev or scanAllInit
	 * picks a device again; exceptions are only printed.
	 */
	public void disConnectBth() {
		try {
			if (hbdev != null) {
				asp.tsp.disConnectBth(hbdev);

				hbdev.iState = 1;
				hbdev = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike disConnectBth it keeps hbdev selected so it can be reconnected; it returns the
	 * transport's result, or 1 when hbdev is null or the call throws first.
	 */
	public int disConnectBth_2() {
		int n = 1;
		try {
			if (hbdev != null) {
				n = asp.tsp.disConnectBth_2(hbdev);
				hbdev.iState = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	/**
	 * Runs on the connectDev thread. The saved session key and the device's in-memory key are
	 * cleared before opening so a key from an earlier session is not reused. On failure it reports
	 * 1 and fully disconnects, which nulls hbdev; on success it marks the device connected and
	 * reports 0.
	 */
	private void setup(DEVICE dev, int iTimer) {
		asp.ASP_WriteFile_SE(HBcontext, "SESSIONKEY", "");
		bChangeFlag = 0;
		DEVICE pDev = null;
		LogManagerMiddWare.MiddAndTransD(TAG, "SET UP BT");
		RetDataAPDU retData = new RetDataAPDU();
		pDev = dev;
		pDev.strSessionKey = null;
		int i = OpenDevice(pDev, iTimer);
		if (i != 0) {
			currentStepErrorCode = 1;
			if (connectDevRunable != null) {
				// Drops any further copies of the connect runnable still queued so one result does
				// not trigger a second open attempt.
				connectDevHandle.removeCallbacks(connectDevRunable);
			}
			connectDevReturn(currentStepErrorCode, "");
			disConnectBth();
			return;
		} else {

			pDev.iState = STATE_CONNECTED;
			errorCode = 19;
			if (connectDevRunable != null) {
				connectDevHandle.removeCallbacks(connectDevRunable);
			}
			currentStepErrorCode = 0;
			connectDevReturn(currentStepErrorCode, "");
			mHandler.sendEmptyMessage(0);
		}
	}

	public void setReurnResultInfterface(ReurnResultInfterface mReurnResultInfterface) {
		this.mReurnResultInfterface = mReurnResultInfterface;
	}

	/**
	 * Returns a new array in reverse byte order, e.g. {1,2,3} gives {3,2,1}; an empty array gives
	 * an empty one.
	 */
	public byte[] getArray(byte[] b) {
		byte[] result = new byte[b.length];
		for (int i = 0, z = b.length - 1; i < result.length; i++, z--) {
			result[z] = b[i];
		}
		return result;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * construction must happen on a thread with a looper. The same handler is passed to
	 * InitialzeTsp, so transport status messages arrive here.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogManagerMiddWare.MiddAndTransD(TAG, "======msg.what = " + msg.what);
			switch (msg.what) {
			case 200:// 设备状态更新
				// Read once: the connectDev thread's disConnectBth may clear hbdev meanwhile.
				DEVICE dev = hbdev;
				if (dev != null) {
					dev.iState = msg.getData().getInt("state");
					LogManagerMiddWare.MiddAndTransD(TAG, "=== hbdev.iState = " + dev.iState);

					// When a state update reports 1 for a device whose iType is 262144, the device
					// is fully released, which also clears hbdev.
					if (dev.iState == 1 && dev.iType == 262144) {
						disConnectBth();
					}
				}

				break;
			case 66:// 找到设备后连接
				// The device was found by classic discovery; iScanTimerOut is in milliseconds and
				// OpenDevice takes seconds.
				iConnectTimerOut = iScanTimerOut / 1000;
				connectDevHandle.post(connectDevRunable);
				break;
			case 300:
				LogManagerMiddWare.MiddAndTransE(TAG, "蓝牙key断开了");
				DEVICE lostDev = hbdev;
				if (lostDev != null) {
					lostDev.iState = 1;
				}
				break;
			case 400:
				LogManagerMiddWare.MiddAndTransE(TAG, "蓝牙key关机了");
				DEVICE offDev = hbdev;
				if (offDev != null) {
					offDev.iState = 1;
				}
				break;
			case 0:
			case 68:
				
				break;

			case 19:
				// 任何设备状态都返回成功
				switch (hbdev.iState) {
				default:
					mReurnResultInfterface.returnResult(0, null, null, null);
					break;
				}
				break;
			case 13:
				mReurnResultInfterface.returnResult(13, null, null, null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passes the transport's code through unchanged; 0 means the device opened.
	 */
	public int OpenDevice(DEVICE dev, int timeOut) {

		int i = asp.tsp.OpenDevice(dev, timeOut);

		if (i != 0) {
			return i;
		} else {
			return 0;
		}
	}

	/**
	 * Reports 1 without scanning if the platform has no BLE support. A connected key is dropped
	 * first when the requested serial differs from the last one. Outside a combined scan, a saved
	 * BLE device whose saved name matches is connected by MAC directly; otherwise an LE scan
	 * starts on a new thread.
	 */
	protected void BLEScanAndConnect(Context mScanContext, int iTimer, String sbtDeviceSN) {
		if (!mScanContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			mReurnResultInfterface.returnResult(1, null, null, null);
			return;
		}
		initLeScanCallback();// 初始化ble回调处理
		LogManagerMiddWare.MiddAndTransD(TAG, "BLEScanAndConnect DeviceSN=====" + sbtDeviceSN);
		LogManagerMiddWare.MiddAndTransD(TAG, "BLEScanAndConnect sBtDeviceSN=====" + this.sBtDeviceSN);
		if (!TextUtils.isEmpty(this.sBtDeviceSN)) {
			if (!sbtDeviceSN.equals(this.sBtDeviceSN)) {
				if (hbdev != null && hbdev.iState == STATE_CONNECTED) {
					disConnectBth();
				}
			}
		}
		this.sBtDeviceSN = sbtDeviceSN;
		this.iScanTimerOut = iTimer * 1000;
		this.mScanContext = mScanContext;
		if (mBtAdapter == null) {
			// 本机没有蓝牙适配器
			mReurnResultInfterface.returnResult(1, null, null, null);
		} else {
			if (hbdev != null && hbdev.iState == STATE_CONNECTED) {
				mReurnResultInfterface.returnResult(0, null, null, null);
			} else {
				if (!isScanAll) {

					String deviceType = asp.ASP_ReadFile_SE(mScanContext, DEVICETYPE);
					LogManagerMiddWare.MiddAndTransI("peiyong", "deviceType=========" + deviceType);
					if (!TextUtils.isEmpty(deviceType)) {

						if (deviceType.equals(BLE)) {
							String deviceNameSN = asp.ASP_ReadFile_SE(mScanContext, DEVICENAME);
							String deviceMac = asp.ASP_ReadFile_SE(mScanContext, DEVICEMAC);
							LogManagerMiddWare.MiddAndTransI("peiyong", "deviceName========" + deviceNameSN);
							LogManagerMiddWare.MiddAndTransI("peiyong", "deviceMac========" + deviceMac);
							if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(deviceNameSN)) {
								// The saved-name match is case-sensitive, while the scan callback
								// compares names ignoring case.
								if (deviceNameSN.equals(sbtDeviceSN)) {
									if (scanAllInit(1, deviceMac)) {
										this.connect(mScanContext, iTimer, deviceMac);
										return;
									}
								}
							}
						}
					}
				}
				Thread t = new Thread() {
					public void run() {
						scanLeDevice(true);
					}
				};
				// The list is cleared before the scan thread starts, so the callback never
				// compares against devices from an earlier scan.
				newdevicesList.clear();
				t.start();

			}
		}
	}

	// 开始或停止BLE扫描
	public void scanLeDevice(final boolean enable) {

		if (enable) {
			mHandler.postDelayed(mTimeOutRunnable, 10000);
			mBtAdapter.startLeScan(mLeScanCallback);
		} else {
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Stops the classic path: cancels discovery, drops its timeout, and unregisters the receiver
	 * only if it is registered.
	 */
	public void stopScanAll() {
		mBtAdapter.cancelDiscovery();
		scanTimerHandle.removeCallbacks(scanTimerunnable);
		if (!registerFlag) {
			mScanContext.unregisterReceiver(mReceiver);
			registerFlag = true;
		}
	}

	/**
	 * 初始化ble的回调方法
	 */
	public void initLeScanCallback() {
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				if (device.getName() != null) {
					mDevice = device;
					LogManagerMiddWare.MiddAndTransD(TAG, "newdevicesList size=" + newdevicesList.size());
					boolean flag = false;
					for (int i = 0; i < newdevicesList.size(); i++) {
						BluetoothDevice dev = newdevicesList.get(i);
						if (dev.getAddress().equalsIgnoreCase(device.getAddress())) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						// 列表添加设备
						newdevicesList.add(device);
						LogManagerMiddWare.MiddAndTransD(TAG, "device.getName()=====" + device.getName());
						if (sBtDeviceSN.equalsIgnoreCase(device.getName())) {
							scanLeDevice(false);
							mHandler.removeCallbacks(mTimeOutRunnable);
							if (isScanAll) {
								scanAllInit(1, device.getAddress());
							}

							// 找到固定sn设备
							hbdev.strDeviceName = mDevice.getAddress();
							if (mDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
								connectDevHandle.post(connectDevRunable);
							} else {
								currentStepErrorCode = 1;
								connectDevReturn(currentStepErrorCode, "");
							}
						}
					}
				}
			}
		};
	}

	/**
	 * 传过来的SN与本地有差异且仍在连接时先断开，然后优先用保存的mac连接，否则扫描经典蓝牙设备
	 * 
	 * @param mScanContext
	 * @param iTimer
	 * @param sBtSN
	 */
	protected void BTHScanAndConnect(Context mScanContext, int iTimer, String sBtSN) {
		LogManagerMiddWare.MiddAndTransD(TAG, "ScanAndConnect DeviceSN=====" + sBtSN);
		LogManagerMiddWare.MiddAndTransD(TAG, "ScanAndConnect sBtDeviceSN=====" + this.sBtDeviceSN);
		if (!TextUtils.isEmpty(this.sBtDeviceSN)) {
			if (!sBtSN.equals(this.sBtDeviceSN)) {// 检测SN如有变化，但是还是在当前连接上的情况下，进行断开
				if (hbdev != null && hbdev.iState == STATE_CONNECTED) {
					disConnectBth();
				}
			}
		}

		this.sBtDeviceSN = sBtSN;
		this.iScanTimerOut = iTimer * 1000;
		this.mScanContext = mScanContext;
		if (mBtAdapter == null) {
			// 本机没有蓝牙适配器
			currentStepErrorCode = 1;
			connectDevReturn(currentStepErrorCode, "");
		} else {
			if (hbdev != null && hbdev.iState == STATE_CONNECTED) {
				currentStepErrorCode = 0;
				connectDevReturn(currentStepErrorCode, "");
			} else {
				boolean connectByMac = false;
				int devIndex = 0;

				String deviceType = asp.ASP_ReadFile_SE(mScanContext, DEVICETYPE);
				if (!TextUtils.isEmpty(deviceType)) {
					if (deviceType.equals(BLE)) {
						connectByMac = true;
						devIndex = 1;
					} else if (deviceType.equals(BTH)) {
						devIndex = 0;
						if (Feature_MD.BLUETOOTH_CONNECT_MODEL_NO_SSP) {
							connectByMac = true;
						} else {
							// 只有已配对的设备才直接用mac连接
							for (Iterator<BluetoothDevice> iter = mBtAdapter.getBondedDevices().iterator(); iter.hasNext();) {
								BluetoothDevice device = iter.next();
								if (sBtSN.equalsIgnoreCase(device.getName())) {
									connectByMac = true;
									break;
								}
							}
						}
					}
				}

				if (connectByMac) {
					String deviceNameSN = asp.ASP_ReadFile_SE(mScanContext, DEVICENAME);
					String deviceMac = asp.ASP_ReadFile_SE(mScanContext, DEVICEMAC);
					LogManagerMiddWare.MiddAndTransI("peiyong", "deviceName========" + deviceNameSN);
					LogManagerMiddWare.MiddAndTransI("peiyong", "deviceType=========" + deviceType);
					LogManagerMiddWare.MiddAndTransI("peiyong", "deviceMac========" + deviceMac);
					if (!TextUtils.isEmpty(deviceMac) && !TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(deviceNameSN)) {
						if (deviceNameSN.equals(sBtSN)) {
							if (scanAllInit(devIndex, deviceMac)) {
								this.connect(mScanContext, iTimer, deviceMac);
								return;
							}
						}
					}
				}

				// Register thefilter
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED);
				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				// The receiver is registered on the caller's context, so every later unregister
				// must use the same mScanContext.
				this.mScanContext.registerReceiver(mReceiver, filter);
				registerFlag = false;
				Thread t = new Thread() {
					public void run() {
						doDiscovery();
					}
				};

				t.start();

				// 设置扫描时间为10s
				scanTimerHandle.postDelayed(scanTimerunnable, 10 * 1000);
			}
		}
	}

	/**
	 * hbdev must already be selected, since it is dereferenced unguarded. A live connection to a
	 * different MAC is dropped with disConnectBth_2, which keeps hbdev, so the connect below
	 * proceeds; the same MAC while still connected simply reports 0. iTimer is in seconds.
	 */
	public void connect(Context mScanContext, int iTimer, String sBtDevMacAddress) {
		if (hbdev != null && hbdev.iState == STATE_CONNECTED) {
			if (!TextUtils.isEmpty(sBtDevMacAddress)) {
				if (!sBtDevMacAddress.equals(this.sBtDevMacAddress)) {
					int n = disConnectBth_2();
					LogManagerMiddWare.MiddAndTransI("zzg", "disConnectBth=========:"+n);
				}
			}
		}
		this.sBtDevMacAddress = sBtDevMacAddress;
		this.iConnectTimerOut = iTimer;
		if (hbdev.iState == STATE_CONNECTED) {
			mReurnResultInfterface.returnResult(0, null, null, null);
		} else {
			hbdev.strDeviceName = this.sBtDevMacAddress;
			connectDevHandle.post(connectDevRunable);
		}
	}

	/**
	 * The serial name a scan looks for; the receiver and the LE callback compare device names
	 * against it ignoring case.
	 */
	private String sBtDeviceSN;
	/**
	 * MAC of the matched device; the receiver treats null at discovery finish as not found and
	 * reports 1.
	 */
	private String sBtDevMacAddress;
	private Context mScanContext;
	// 设备扫描的超时时间，毫秒
	private int iScanTimerOut;

	/**
	 * Every caller shown passes an empty MAC.
	 */
	private void connectDevReturn(int state, String mac) {
		mReurnResultInfterface.returnResult(state, null, null, mac);
	}

	/**
	 * i selects the transport slot, 0 classic and 1 BLE. The chosen entry becomes hbdev and is
	 * named by its MAC before the transport initializes it with mHandler as its status sink; the
	 * return value is the transport's init result.
	 */
	public boolean scanAllInit(int i, String strDevName) {
		hbdev = devList[i];
		hbdev.strDeviceName = strDevName;
		boolean initOk = this.asp.tsp.InitialzeTsp(hbdev, 0, this.HBcontext.getApplicationContext(), this.mHandler);

		if (!initOk) {

			return false;
		}
		return true;
	}

	/**
	 * 广播接收器
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device;
			String action = intent.getAction();
			LogManagerMiddWare.MiddAndTransI(TAG, "action：" + action);
			if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)
					|| BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 获取到设备
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getName() != null) {
					LogManagerMiddWare.MiddAndTransV("WYG", "device.name=" + device.getName() + "device.getType()=" + device.getType());
					if (device != null && device.getType() != 0) {

						if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
							if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
								return;// BLE设备不处理
							}
						}

						if (device.getName().equalsIgnoreCase(sBtDeviceSN)) {
							// 找到固定sn设备
							sBtDevMacAddress = device.getAddress();
							LogManagerMiddWare.MiddAndTransV("WYG000", "device.address=" + sBtDevMacAddress);
							mBtAdapter.cancelDiscovery();
							if (!registerFlag) {
								mScanContext.unregisterReceiver(mReceiver);
								registerFlag = true;
							}
							scanTimerHandle.removeCallbacks(scanTimerunnable);
							if (isScanAll) {
								// In a combined scan no classic slot has been chosen yet, so
								// devList[0] is initialized here; a failed init reports 1 before
								// hbdev is used.
								boolean b = scanAllInit(0, sBtDevMacAddress);
								if (!b) {
									currentStepErrorCode = 1;
									connectDevReturn(currentStepErrorCode, "");
									return;
								}

							}
							hbdev.strDeviceName = sBtDevMacAddress;
							msg = mHandler.obtainMessage();
							contextFlag = 1;
							msg.what = 66;
							mHandler.sendMessage(msg);
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Discovery can end before the timer fires; when no matching device set a MAC,
				// failure is reported and the receiver released.
				if (sBtDevMacAddress == null) {
					scanTimerHandle.removeCallbacks(scanTimerunnable);
					mReurnResultInfterface.returnResult(1, null, null, null);
					if (!registerFlag) {
						mScanContext.unregisterReceiver(mReceiver);
						registerFlag = true;
					}
				}

			}
		}
	};

	/**
	 * 扫描超时后停止扫描经典蓝牙设备
	 */
	private Runnable scanTimerunnable = new Runnable() {
		public void run() {
			LogManagerMiddWare.MiddAndTransD(TAG, "scanTimerunnable run()");
			if (!registerFlag) {
				mScanContext.unregisterReceiver(mReceiver);
				registerFlag = true;
			}
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
				if (isScanAll) {
					BLEScanAndConnect(mScanContext, iScanTimerOut / 1000, sBtDeviceSN);
				} else {
					mReurnResultInfterface.returnResult(4, null, null, null);
				}
			}

		}
	};

	/**
	 * Runs on mHandler's thread 10 s after an LE scan starts; the LE callback removes it when the
	 * device is found, otherwise the scan stops and 4 is reported.
	 */
	Runnable mTimeOutRunnable = new Runnable() {
		public void run() {
			scanLeDevice(false);

			mReurnResultInfterface.returnResult(4, null, null, null);
		}
	};

	/**
	 * Null until initLeScanCallback runs; start and stop of the LE scan use whatever instance this
	 * field holds at the time.
	 */
	public BluetoothAdapter.LeScanCallback mLeScanCallback;

	/**
	 * 搜索蓝牙
	 */
	private void doDiscovery() {
		// 如果在进行扫描，先停止扫描
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		// 开始扫描
		mBtAdapter.startDiscovery();
	}

}
