/*
 * Lets the user pick a BLE wristband, connect to it and save it as the default device. onCreate
 * loads the saved devices from the "WRIST" preference as JSON and starts a "scan" HandlerThread.
 * That thread runs a blocking scan, and the scan's results reach the UI through mhandle. Tapping a
 * list item connects on a worker thread, and connectCallback reports the outcome back to mhandle.
 * On success mhandle marks the chosen address as default, appends it, writes the list back to the
 * preference, disconnects and finishes. The static iState connection state is shared across the
 * click handler, the callback and the broadcast receiver.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.appInterface.IUKeyInterface_Terminal;
import com.seltarix.icm.blelib.wapper.BLEWapper;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.DeviceChooseAdapter;
import com.seltarix.icm.nczyxy.bean.DeviceInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class WirstChooseActivity extends BaseActivity implements
		View.OnClickListener {

	Context context;
	Button btnScan, btnSendapdu;
	TextView scantextview;

	/**
	 * Message codes handled by mhandle; they are distinct from DEV_MSG_SCAN_OVER (0) so one
	 * handler can serve both the scan and the connect flow.
	 */
	private static final int DEV_MANAGER_MSG_FAILED = 1;
	private static final int DEV_MANAGER_MSG_SUCESSS = 2;

	private static final int DEV_MSG_SCAN_OVER = 0;

	private boolean mScanning;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed stop in
	 * scanLeDevice runs on the main looper while the scan thread is busy waiting.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Length of each BLE scan in milliseconds; the scantime argument of scan() does not change it.
	 */
	private static final long SCAN_PERIOD = 2000;

	/**
	 * Bound to mythread's looper in onCreate, so the busy-wait inside scan() never blocks the UI
	 * thread.
	 */
	private Handler scanHandle = null;

	private HandlerThread mythread = null;

	Message msg = new Message();

	TextView tab_title_text, text_result, text_apdu;
	boolean bInit = false;
	ListView list;
	IUKeyInterface_Terminal bank_HB;
	DeviceChooseAdapter deviceAdapter;
	/**
	 * Result of the latest scan(), read by mhandle on DEV_MSG_SCAN_OVER; it stays null when BLE or
	 * the adapter is unavailable.
	 */
	BluetoothDevice[] device;

	/**
	 * List position of the tapped device; the success message uses it to read the name and address
	 * back from the adapter.
	 */
	private int currentSelectItem = -1;

	/**
	 * Written by the scan callback and copied by scan(); both sides lock on the list itself.
	 */
	private static List<BluetoothDevice> BleDevList = new ArrayList<BluetoothDevice>();

	BluetoothDevice connectingDev;

	String strcmd = "";

	byte[] bResult;

	boolean isExit = false;

	// 等待框
	private ICMProgressDialog m_pDialog;

	ProgressDialog m_waitDialog = null;

	/**
	 * Saved wristbands; stays empty unless the "WRIST" preference holds JSON.
	 */
	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();

	// 原来连接设备
	DeviceInfo Orgadevice;

	private ImageView btn_back;

	ImageView btn_connect;

	private BluetoothAdapter mBluetoothAdapter;

	// 当前连接状态
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	public static final int STATE_DISCONNECTED = 4;

	public static final int STATE_CHANGED = 5;

	/**
	 * Static, so the connection state set here is kept across instances of this activity.
	 */
	public static int iState; // 蓝牙连接状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_device);
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle("搜索中……");

		context = this;

		// The empty default skips parsing and leaves deviceList as the empty LinkedList.
		String WRIST = PreferenceManager.getDefaultSharedPreferences(context)
						 .getString("WRIST", "");

		Gson gson = new Gson();
		if (WRIST != null && !"".equals(WRIST)) {
			deviceList = gson.fromJson(WRIST,
					new TypeToken<LinkedList<DeviceInfo>>() {
					}.getType());
		}

		// 获取当前默认设备信息
		for (int i = 0; i < deviceList.size(); i++) {
			// If several saved entries are flagged default, the last one wins; if none is flagged,
			// Orgadevice stays null.
			DeviceInfo temp = deviceList.get(i);
			if (temp.isISDEFAULT())
				Orgadevice = temp;
		}
		// The BLE operator is initialised before any connect() call from the list click handler.
		BLEwatchOperatorImpl.getInstance(context).init(context);
		initview();

		registerBoradcastReceiver();
		mythread = new HandlerThread("scan");
		mythread.start();
		scanHandle = new Handler(mythread.getLooper());
		// The first scan starts immediately; the scan button posts the same runnable again for a
		// rescan.
		scanHandle.post(runnable);
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Cleared first so a scan that returns early leaves null rather than the previous
			// results.
			device = null;
			scan(15);
			// Sent only after scan() returns, so the UI builds its list from a finished snapshot.
			WirstChooseActivity.this.mhandle.sendEmptyMessage(DEV_MSG_SCAN_OVER);
		}
	};

	/**
	 * 扫描外设，扫描时长为 SCAN_PERIOD
	 * @param scantime 未使用
	 * @return 扫描到的设备，不支持BLE或无蓝牙适配器时为null
	 */
	public BluetoothDevice[] scan(int scantime) {
		if (!HBApplication.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return null;
		}
		// Initializes Bluetooth adapter.
		final BluetoothManager bluetoothManager = (BluetoothManager) HBApplication.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			return null;
		}

		// Emptied so each call reports only the devices seen during this scan.
		BleDevList.clear();

		scanLeDevice(true);

		// Polls every 10 ms until the delayed stop posted by scanLeDevice clears mScanning, which
		// is about 2000 ms or roughly 200 passes.
		while (mScanning) {
			SystemClock.sleep(10);
		}

		// The copy is taken under the same lock the scan callback uses, so no device is added in
		// the middle of the copy.
		synchronized (BleDevList) {
			device = new BluetoothDevice[BleDevList.size()];
			for (int j = 0; j < BleDevList.size(); j++) {

				device[j] = BleDevList.get(j);
			}
		}
		return device;
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// The stop is scheduled before the scan starts, so every scan is ended after
			// SCAN_PERIOD even if no device answers.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Devices that advertise no name are never listed.
			if (device.getName() == null) {
				return;
			}
			LogUtil.d("BleScan", "devicelist size="+BleDevList.size());
			boolean bExist = false;
			synchronized (BleDevList) {
			for (int i = 0; i < BleDevList.size(); i++) {
				// An existing entry whose address contains the new address counts as already seen,
				// so repeated advertisements from one device add it only once.
				if (BleDevList.get(i).getAddress().indexOf(device.getAddress()) != -1) {
					bExist = true;
					break;
				}
			}

			if (!bExist) {
				BleDevList.add(device);
			}
			}
		}
	};

	/**
	 *	界面loading控制
	 */
	@SuppressLint("HandlerLeak")
	public Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Any message first closes the connect wait dialog opened by initProgressDialog.
			if(m_waitDialog != null){
				dismissProgressDialog();
			}
			
		     switch(msg.what){
				case DEV_MSG_SCAN_OVER:
					deviceAdapter = new DeviceChooseAdapter(context, device);
					list.setAdapter(deviceAdapter);
					
					btnScan.setVisibility(View.VISIBLE);
					
					// Drops a scan request that is still queued, so a rescan posted during this
					// scan does not run afterwards.
					scanHandle.removeCallbacks(runnable);
					m_pDialog.hide();
					break;
			    case DEV_MANAGER_MSG_FAILED:
			    	ToastUtil.showToast(WirstChooseActivity.this, "添加手环失败", 0);
			    	m_pDialog.hide();
			    	break;
			    case DEV_MANAGER_MSG_SUCESSS:

					// Highlights the connected row and resizes the list to its new content.
					deviceAdapter.setCurrentSelect(currentSelectItem);
					deviceAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(list);

					String newdevice= deviceAdapter.getName(currentSelectItem);
					String newadd= deviceAdapter.getAddress(currentSelectItem);

					// 只有地址与新设备相同的设备设为默认设备
					for (int i = 0; i < deviceList.size(); i++) {
						// Every saved entry loses its default flag except those whose address
						// equals the new device's address.
						DeviceInfo temp = deviceList.get(i);
						if (newadd.equals(temp.getADDRESS())) {
							temp.setISDEFAULT(true);
						} else {
							temp.setISDEFAULT(false);
						}
					}

					// A new entry is appended even if the address is already saved, with ID equal
					// to the old size plus one; for example, two saved entries give ID 3.
					DeviceInfo adddevice = new DeviceInfo();
					adddevice.setID(deviceList.size() + 1);
					adddevice.setISDEFAULT(true);
					adddevice.setNAME(newdevice);
					adddevice.setADDRESS(newadd);

					deviceList.add(adddevice);

					String strlist = "";
					// The HashSet collapses entries that DeviceInfo considers equal before
					// serialising, and it does not keep list order.
					Set<DeviceInfo> allDevices = new HashSet<DeviceInfo>();
					allDevices.addAll(deviceList);
					Gson gson = new Gson();
					strlist = gson.toJson(allDevices);

					PreferenceManager.getDefaultSharedPreferences(context)
							.edit()
							.putString("WRIST", strlist)
							.apply();

					m_pDialog.hide();

					// The device is saved first and then disconnected, and iState is set to
					// STATE_DISCONNECTED before the screen closes.
					BLEWapper.getInstence().disconnect();

					iState = STATE_DISCONNECTED;
					unregisterBoradcastReceiver();
					finish();
					
					break;
		         default:
		        	 break;
		        	 
		     }
		     
		}
	};

	public void initview() {
		// The search dialog stays up until mhandle hides it on DEV_MSG_SCAN_OVER.
		m_pDialog.show();

		btnScan = (Button) findViewById(R.id.scanbtn);

		btnScan.setOnClickListener(this);

		scantextview = (TextView) findViewById(R.id.scantext);

		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				unregisterBoradcastReceiver();
				finish();
			}
		});


		TextView title = (TextView) findViewById(R.id.header_white_title);
		title.setText("添加手环");

		// 设备列表
		list = (ListView) findViewById(R.id.connected_devices);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				currentSelectItem = position;
				connectingDev = (BluetoothDevice) deviceAdapter
						.getItem(position);

				if (connectingDev != null) {

					// When a device is already connected and the tapped device differs from
					// Orgadevice in address or name, the code only disconnects and clears the
					// highlight, so a second tap is needed to connect. A tap on the same device is
					// handled as an immediate success.
					if (iState == STATE_CONNECTED) {
						// 判断添加的设备是否是已经连接的设备

						if (!(connectingDev.getAddress()
								.equals(Orgadevice.getADDRESS()))
								|| !(connectingDev.getName()
										.equals(Orgadevice.getNAME()))) {

							ToastUtil.showToast(WirstChooseActivity.this,
									"目前已连接终端，正在断开连接", 0);

							// 断开手环
							BLEWapper.getInstence().disconnect();
							iState = STATE_NONE;
							deviceAdapter.setCurrentSelect(-1);
							deviceAdapter.notifyDataSetChanged();

						} else {
							mhandle.sendEmptyMessage(DEV_MANAGER_MSG_SUCESSS);
						}

					} else {
						// Connecting runs on a new thread. A synchronous exception is reported as
						// DEV_MANAGER_MSG_FAILED here, and later results arrive through
						// connectCallback.
						initProgressDialog(R.string.connecting_bracelet_card);
							new Thread() {
								@Override
								public void run() {
									try {
										BLEwatchOperatorImpl.getInstance(
												context).connect(
												context,
												0,
												10,
												connectingDev.getAddress(),
												new connectCallback());

									} catch (Exception e) {
										e.printStackTrace();
										mhandle.sendEmptyMessage(DEV_MANAGER_MSG_FAILED);
									}
								}
							}.start();

						}
					}
			}
		});

	}

	/**
	 * Rounds dp times screen density to whole pixels; for example, 50 dp at density 3.0 gives
	 * 150.5, which becomes 150.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;

		// Fewer than three rows: each counts as 50 dp plus the divider, so at density 2 with a 1
		// px divider, two rows give 2*(100+1)=202 px. Three or more rows: the height is capped at
		// 150 dp and the list scrolls.
		if (listAdapter.getCount() < 3) {
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				totalHeight += (Dp2Px(context, 50) + listView.getDividerHeight()); // 统计所有子项的总高度
			}
		} else {
			totalHeight = Dp2Px(context, 50 * 3);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key marks the state disconnected and unregisters the receiver before finishing;
		// the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (m_waitDialog != null) {
				dismissProgressDialog();
			}

			iState = STATE_DISCONNECTED;
			unregisterBoradcastReceiver();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.scanbtn:
			// An open connection is dropped through the library before the list is refreshed by a
			// new scan.
			if (iState == STATE_CONNECTED) {
				HBApplication.mIcmLib.disConnect();
			}
			btnScan.setVisibility(View.GONE);
			scantextview.setText("扫描中......");

			// The scan runs on the scan thread; if a scan is already running, this one is queued
			// behind it.
			scanHandle.post(runnable);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void registerBoradcastReceiver() {

		// Three actions are routed to one receiver, but onReceive reacts only to ACL_DISCONNECTED.
		IntentFilter stateChangeFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);

		IntentFilter stateChangeFilter1 = new IntentFilter(
				"android.bluetooth.device.action.ACL_CONNECTED");
		IntentFilter stateChangeFilter2 = new IntentFilter(
				"android.bluetooth.device.action.ACL_DISCONNECTED");

		registerReceiver(stateChangeReceiver, stateChangeFilter);

		registerReceiver(stateChangeReceiver, stateChangeFilter1);
		registerReceiver(stateChangeReceiver, stateChangeFilter2);
		receiverRegistered = true;

	}

	/**
	 * Tracks registration so that unregistering from back, finish and onDestroy happens at most
	 * once; unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private boolean receiverRegistered = false;

	private void unregisterBoradcastReceiver() {

		if (receiverRegistered) {
			unregisterReceiver(stateChangeReceiver);
			receiverRegistered = false;
		}

	}

	/**
	 * 蓝牙状态变化
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
				Log.v("Activity", "stateChangeReceiver STATE_DISCONNECTED");
				// The state passes through STATE_DISCONNECTED to STATE_NONE around the library
				// disconnect, and the list loses its highlight.
				iState = STATE_DISCONNECTED;
				
				HBApplication.mIcmLib.disConnect();
				
				iState = STATE_NONE;
				deviceAdapter.setCurrentSelect(-1);
				deviceAdapter.notifyDataSetChanged();
			}

		}

	};

	private void initProgressDialog(int dialogTitle) {

		// Only one wait dialog exists at a time; an earlier one is dismissed before it is
		// replaced.
		if (m_waitDialog != null) {
			dismissProgressDialog();
		}

		m_waitDialog = new ICMProgressDialog(context);
		m_waitDialog.setTitle(dialogTitle);
		m_waitDialog.setIndeterminate(false);
		m_waitDialog.setCanceledOnTouchOutside(false);
		m_waitDialog.show();

	}

	private void dismissProgressDialog() {
		m_waitDialog.dismiss();
	}

	/**
	 * 手环连接回调
	 */
	public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

		@Override
		public void onResult(int status, String t) {

			LogUtil.e("手环连接返回：", "=== connectCallback errorCode :"
					+ status);

			// Status 0 means connected; any other value is a failure and clears connectingDev. The
			// outcome is only posted to mhandle, which does all UI work on the main thread.
			if (status == 0) {
				iState = STATE_CONNECTED;

				mhandle.sendEmptyMessage(DEV_MANAGER_MSG_SUCESSS);
			} else { // 连接失败
				iState = STATE_DISCONNECTED;
				mhandle.sendEmptyMessage(DEV_MANAGER_MSG_FAILED);
				connectingDev = null;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(m_pDialog != null){
			m_pDialog.dismiss();
		}
		unregisterBoradcastReceiver();
		// Quitting the looper stops the scan thread and drops any scan still queued on scanHandle.
		if (mythread != null) {
			mythread.quit();
		}
	}
}
