/*
 * Lets the user pick a Bluetooth LE terminal from a timed scan, connect to it through the
 * application's shared library object, and return its address and name to the caller. onCreate
 * loads the saved device list from shared preferences as JSON, then posts a scan runnable to a
 * background HandlerThread. That thread starts an LE scan, waits until a main-thread timer clears
 * mScanning after SCAN_PERIOD, and hands the collected devices to mhandle. List clicks start
 * connect or disconnect calls whose callbacks message mhandle, which on success marks the chosen
 * device default, saves the list, sets a result and finishes.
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
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.appInterface.IUKeyInterface_Terminal;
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

/**
 * 添加蓝牙终端页面
 */
public class DeviceChooseActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "DeviceChooseActivity";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Milliseconds the LE scan runs before the delayed stop clears mScanning; because the scan
     * thread polls that flag, this also bounds how long scan() blocks.
     */
    private static final long SCAN_PERIOD = 2000;
    /**
     * Set true when a scan starts and false by the delayed stop; it is written on the main thread
     * and read in a polling loop on the scan thread.
     */
    private boolean mScanning;
    public static final int STATE_NONE = 0;
    public static final int STATE_CHANGED = 5;
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTED = 3;
    private static final int DEV_MANAGER_MSG_FAILED = 1;
    private static final int DEV_MANAGER_MSG_SUCESSS = 2;
    private static final int DEV_MSG_SCAN_OVER = 0;
    /**
     * Static, so collected devices are shared across instances; it is cleared at the start of each
     * scan and filled by mLeScanCallback.
     */
    private static List<BluetoothDevice> BleDevList = new ArrayList<BluetoothDevice>();

    Button btnScan;
    TextView text_result;
    TextView text_apdu;
    Button btnSendapdu;

    /**
     * Connection state read by the click, back-key and scan-button handlers to decide whether to
     * disconnect first; being static, its value carries over to the next time this screen opens.
     */
    public static int iState = STATE_NONE;
    ListView list;
    /**
     * Snapshot of the last scan, written on the scan thread and read by mhandle to build the
     * adapter; null when LE or the adapter is unavailable.
     */
    BluetoothDevice[] device;
    DeviceChooseAdapter deviceAdapter;

    byte[] bResult;
    private Handler scanHandle = null;
    private HandlerThread mythread = null;
    Message msg = new Message();
    IUKeyInterface_Terminal bank_HB;
    boolean bInit = false;
    Context context;
    private ICMProgressDialog m_pDialog;
    /**
     * Position clicked in the list, kept so the success message can read the name and address from
     * the adapter.
     */
    private int currentSelectItem = -1;
    String strcmd = "";
    boolean isExit = false;
    ProgressDialog m_waitDialog = null;
    TextView tab_title_text;
    TextView scantextview;
    private ImageView btn_back;
    /**
     * Saved terminals, loaded from and written back to the DEVICE preference as JSON.
     */
    LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();//设备列表
    ImageView btn_connect;
    BluetoothDevice connectingDev;
    /**
     * The saved entry flagged default; stays null when none is flagged or nothing is saved.
     */
    DeviceInfo Orgadevice;
    /**
     * Created on the main thread, so the delayed scan stop runs on the main looper while the scan
     * thread waits.
     */
    private Handler mHandler = new Handler();
    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle("搜索中……");
        context = this;
        source = (String) getIntent().getSerializableExtra("source");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string means nothing was saved, and in that case the initial empty LinkedList
        // is kept.
        String jsonStr = prefs.getString("DEVICE", "");
        Gson gson = new Gson();
        if (jsonStr != null && !"".equals(jsonStr)) {
            deviceList = gson.fromJson(jsonStr, new TypeToken<LinkedList<DeviceInfo>>() {
            }.getType());
        }
        // If several entries are flagged default, the last one in the list wins.
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo dv = deviceList.get(i);
            if (dv.isISDEFAULT()) {
                Orgadevice = dv;
            }
        }
        initview();
        registerBoradcastReceiver();
        // Scanning blocks its thread while polling, so it runs on this dedicated thread instead of
        // the UI thread; the first scan starts immediately.
        mythread = new HandlerThread("scan");
        mythread.start();
        scanHandle = new Handler(mythread.getLooper());
        scanHandle.post(runnable);
    }

    /**
     * Blocks the calling thread until the scan period ends and returns the deduplicated devices
     * seen, or null if the device lacks BLE or has no adapter; the duration comes from
     * SCAN_PERIOD, not from timer.
     */
    public BluetoothDevice[] scan(int timer) {
        // 检查设备上是否支持蓝牙
        if (!HBApplication.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return null;
        }
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) HBApplication.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            return null;
        }
        BleDevList.clear();
        scanLeDevice(true);
        // Polls every 10 ms until the stop runnable posted in scanLeDevice clears the flag; for a
        // 2000 ms period this is about 200 iterations.
        while (mScanning) {
            SystemClock.sleep(10);
        }
        // Copies the list into a fresh array so the adapter gets a fixed snapshot.
        device = new BluetoothDevice[BleDevList.size()];
        for (int i = 0; i < BleDevList.size(); i++) {
            device[i] = BleDevList.get(i);
        }
        return device;
    }

    /**
     * With true, schedules a stop after SCAN_PERIOD on mHandler before starting, so each started
     * scan ends on its own; with false, stops at once.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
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

    /**
     * Runs on the scan thread; once scan() returns, the result goes to the UI thread as
     * DEV_MSG_SCAN_OVER, because only that thread may touch the list view.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            device = null;
            device = scan(15);
            mhandle.sendEmptyMessage(DEV_MSG_SCAN_OVER);
            // 在handler 中展示扫描到的ble设备信息

        }
    };
    /**
     * Keeps only devices that report a name and skips any whose address already appears in the
     * list, so repeated advertisements from one device add it once.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            if (device.getName() != null) {
                LogUtil.d("WYG", "devicelist size=" + BleDevList.size());
                boolean flg = false;
                for (int i = 0; i < BleDevList.size(); i++) {

                    // Matches when the stored address contains the new one.
                    if (BleDevList.get(i).getAddress().indexOf(device.getAddress()) != -1) {
                        flg = true;

                        break;
                    }
                }

                if (!flg) {
                    BleDevList.add(device);
                }
            }
        }
    };

    /**
     * Runs on the main thread and is where the UI reacts to scan and connection results; any wait
     * dialog is closed first, whatever the message.
     */
    @SuppressLint("HandlerLeak")
    public Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (m_waitDialog != null) {
                dismissProgressDialog();
            }
            switch (msg.what) {
                case DEV_MSG_SCAN_OVER:
                    // Rebuilds the adapter from the latest device array and shows the scan button
                    // again so the user can rescan.
                    deviceAdapter = new DeviceChooseAdapter(context, device);
                    list.setAdapter(deviceAdapter);
                    btnScan.setVisibility(View.VISIBLE);
                    scanHandle.removeCallbacks(runnable);
                    m_pDialog.hide();
                    break;
                case DEV_MANAGER_MSG_FAILED: {
                    ToastUtil.showToast(DeviceChooseActivity.this, "添加终端失败", Toast.LENGTH_SHORT);
                    m_pDialog.hide();
                    break;
                }
                // On success, highlights the chosen row, makes it the only default among saved
                // entries, appends it as a new entry and persists the list, then returns the
                // address and name with result code 1 and finishes.
                case DEV_MANAGER_MSG_SUCESSS: {
                    deviceAdapter.setCurrentSelect(currentSelectItem);
                    deviceAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(list);
                    m_pDialog.hide();
                    // 将要标记的设备
                    String ledly = deviceAdapter.getName(currentSelectItem);
                    String address = deviceAdapter.getAddress(currentSelectItem);
                    for (int i = 0; i < deviceList.size(); i++) {
                        DeviceInfo dv = deviceList.get(i);
                        // 标记设备名称的上一个设备为非默认设备
                        if (address.equals(dv.getADDRESS())) {
                            dv.setISDEFAULT(true);
                        } else {
                            dv.setISDEFAULT(false);
                        }
                    }
                    // 新设备列表
                    DeviceInfo newDeviceInfo = new DeviceInfo();
                    // The new ID is the list size plus one; for example, with 3 saved entries the
                    // new one gets ID 4.
                    int jlbh = deviceList.size();
                    newDeviceInfo.setID(jlbh + 1);
                    newDeviceInfo.setISDEFAULT(true);
                    newDeviceInfo.setNAME(ledly);
                    newDeviceInfo.setADDRESS(address);
                    deviceList.add(newDeviceInfo);
                    // Passing the list through a HashSet drops entries that DeviceInfo equality
                    // treats as the same before writing; the set's iteration order decides the
                    // stored order.
                    Set<DeviceInfo> deviceInfoSet = new HashSet<>();
                    deviceInfoSet.addAll(deviceList);
                    String json = new Gson().toJson(deviceInfoSet);
                    // 保存设备到本地
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DEVICE", json).apply();
                    m_pDialog.hide();
                    iState = STATE_CONNECTED;
                    // When opened from DeviceActivity, the connection made here is closed again
                    // and only the chosen address and name are handed back.
                    if (source != null && source.equals("DeviceActivity")) {
                        HBApplication.mIcmLib.disConnect();
                        iState = STATE_DISCONNECTED;
                    }
                    // Unregistered here because the activity is finishing; the later attempt in
                    // onDestroy then throws IllegalArgumentException, which it catches.
                    unregisterBoradcastReceiver();
                    Intent resultInten = new Intent();
                    resultInten.putExtra(HBApplication.EXTRA_DEVICE_ADDRESS, address);
                    resultInten.putExtra(HBApplication.EXTRA_DEVICE_NAME, ledly);
                    setResult(1, resultInten);
                    finish();
                    break;
                }

            }

        }
    };
    /**
     * Only ACL disconnection acts on the registered broadcasts: it closes the library connection,
     * resets the state and clears the highlighted row.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED == intent.getAction()) {
                //状态断开连接
                Log.v("Activity", "stateChangeReceiver STATE_DISCONNECTED");
                iState = STATE_DISCONNECTED;
                HBApplication.mIcmLib.disConnect();
                iState = STATE_NONE;
                deviceAdapter.setCurrentSelect(-1);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shows the searching dialog, which mhandle hides when the scan finishes, and wires up the
     * scan, back and list-click handlers.
     */
    public void initview() {
        m_pDialog.show();
        btnScan = (Button) findViewById(R.id.scanbtn);
        btnScan.setOnClickListener(this);

        scantextview = (TextView) findViewById(R.id.scantext);

        btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        TextView titleTx = (TextView) findViewById(R.id.header_white_title);
        titleTx.setText("添加终端");
        list = (ListView) findViewById(R.id.connected_devices);
        // When connected, a click on the saved default device (same address and name) goes
        // straight to success, while a different device triggers a disconnect and clears the
        // highlight, so the user must click again. When not connected, a connect starts and its
        // callback posts success or failure to mhandle.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentSelectItem = position;
                connectingDev = (BluetoothDevice) deviceAdapter.getItem(position);
                if (connectingDev != null) {
                    if (iState == STATE_CONNECTED) {
                        if (connectingDev.getAddress().equals(Orgadevice.getADDRESS()) && connectingDev.getName().equals(Orgadevice.getNAME())) {
                            mhandle.sendEmptyMessage(DEV_MANAGER_MSG_SUCESSS);
                        } else {
                            ToastUtil.showToast(DeviceChooseActivity.this, "目前已连接终端，正在断开连接", Toast.LENGTH_SHORT);
                            HBApplication.mIcmLib.disConnect(new disconnectCallback());
                            iState = STATE_NONE;
                            deviceAdapter.setCurrentSelect(-1);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    } else {// 否则连接设备
                        initProgressDialog(R.string.connecting_bluetooth_terminal);
                        HBApplication.mIcmLib.connect(context, 256 * 1024, 10, connectingDev.getAddress(), new connectCallback());
                    }
                } else {
                    ToastUtil.showToast(DeviceChooseActivity.this, "连接设备失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Converts dp to pixels with rounding; for example, 50 dp at density 2.0 gives (int)(100 +
     * 0.5) = 100 px.
     */
    public int Dp2Px(Context context, float dp) {

        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Fits the list to up to two rows of 50 dp plus a divider each, and caps it at 150 dp for
     * three or more; for example, 2 rows with a 1 px divider at density 2.0 give 2 × (100 + 1) =
     * 202 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        if ((listAdapter.getCount()) < 3) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                totalHeight += Dp2Px(context, 50) + listView.getDividerHeight();
            }
        } else {
            totalHeight += Dp2Px(context, 150);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Back disconnects only when connected, then marks the state disconnected and unregisters the
     * receiver before finishing; the event still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_waitDialog != null) {
                dismissProgressDialog();
            }
            if (iState == STATE_CONNECTED) {
                HBApplication.mIcmLib.disConnect();
            }
            iState = STATE_DISCONNECTED;
            unregisterBoradcastReceiver();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The scan button drops any live connection first, hides itself until mhandle shows it again,
     * and queues another scan on the scan thread.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanbtn:
                if (iState == STATE_CONNECTED) {
                    HBApplication.mIcmLib.disConnect();
                    iState = STATE_DISCONNECTED;
                }
                btnScan.setVisibility(View.GONE);
                scantextview.setText("扫描中......");
                scanHandle.post(runnable);
                break;

            case R.id.btn_back:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The same receiver is registered three times with one action each, so the single
     * unregisterReceiver call removes all three registrations.
     */
    private void registerBoradcastReceiver() {
        /*注册蓝牙状态广播*/
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        final IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        final IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(stateChangeReceiver, filter);
        registerReceiver(stateChangeReceiver, filter2);
        registerReceiver(stateChangeReceiver, filter3);
    }

    private void unregisterBoradcastReceiver() {
        unregisterReceiver(stateChangeReceiver);
    }

    /**
     * Replaces any existing wait dialog with a new one that a touch outside cannot cancel, titled
     * from the given resource.
     */
    private void initProgressDialog(int resId) {
        if (m_waitDialog != null) {
            dismissProgressDialog();
        }
        m_waitDialog = new ICMProgressDialog(context);
        m_waitDialog.setTitle(resId);
        m_waitDialog.setIndeterminate(false);
        m_waitDialog.setCanceledOnTouchOutside(false);
        m_waitDialog.show();
    }

    private void dismissProgressDialog() {
        m_waitDialog.dismiss();
    }

    /**
     * Quits the scan thread's looper and unregisters the receiver, tolerating the exception thrown
     * when that was already done.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_pDialog != null) {
            m_pDialog.dismiss();
        }
        mythread.quit();
        try {
            unregisterBoradcastReceiver();
        } catch (IllegalArgumentException e) {
            // 返回键或连接成功时已注销
        }
    }

    /**
     * Return code 0 means connected; results are passed to mhandle so the UI handling runs on the
     * main thread, and on failure connectingDev is cleared.
     */
    public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

        @Override
        public void onResult(int retCode, String result) {
            LogUtil.e(TAG, "=== connectCallback errorCode :" + retCode);
            if (retCode == 0) {
                mhandle.sendEmptyMessage(DEV_MANAGER_MSG_SUCESSS);
                iState = STATE_CONNECTED;
            } else {
                iState = STATE_DISCONNECTED;
                mhandle.sendEmptyMessage(DEV_MANAGER_MSG_FAILED);
                connectingDev = null;
            }
        }
    }

    /**
     * Code 0 marks the state disconnected and shows a toast; otherwise it only hides the searching
     * dialog and leaves iState as the click handler set it (STATE_NONE).
     */
    public class disconnectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {
        @Override
        public void onResult(int retCode, String result) {
            LogUtil.e(TAG, "=== connectCallback errorCode :" + retCode);
            if (retCode == 0) {
                iState = STATE_DISCONNECTED;
                ToastUtil.showToast(DeviceChooseActivity.this, "终端断开连接", Toast.LENGTH_SHORT);
            } else {
                m_pDialog.hide();
            }
        }
    }
}
