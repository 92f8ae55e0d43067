/*
 * Lists BLE devices found by a scan and passes the chosen one on. If the launching intent's "tag"
 * extra is 1, it starts TSMActivity with the device address; otherwise it hands a BleConnInfo to a
 * static callback registered earlier through getIntent(Context, AddressCallback). onCreate
 * finishes at once when Bluetooth is absent or off; otherwise it starts a scan whose results
 * replace macList on the UI thread. The same "tag" value decides whether onDestroy releases the
 * BLE operator and exits the app, and which scanBLE overload the refresh button calls.
 */
package com.seltarix.icm.nczyxy.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.CommonAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.nfc.NfcDataConstant;
import com.seltarix.icm.nczyxy.util.ExitApplication;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接BLE蓝牙设备选择页
 */
public class ConnectBLEActivity extends BaseActivity implements NfcDataConstant{
	private macListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; scan results replace its whole content, and item clicks
	 * read it by position.
	 */
	private List<BluetoothDevice> macList = new ArrayList<BluetoothDevice>();
	private BluetoothAdapter mBluetoothAdapter; // Adapter
	private Context mContext;
	private ListView mListView;
	private CardInfo cardInfo;
	/**
	 * Value of the "tag" extra, 0 when absent; 1 selects the TSMActivity path, and any other value
	 * selects the callback path.
	 */
	private int intExtra;
	private String cardName;
	private String consumePwd;
	private String address;
	private ImageView header_white_btn_back;
	private BluetoothDevice bluetoothDevice;
	
    /**
     * Value object handed to the callback, holding the chosen device, its address and the CardInfo
     * received in the "cardInfo" extra.
     */
    public static class BleConnInfo{
		public String address;
		public CardInfo cardInfo;
		public BluetoothDevice bluetoothDevice;
	}
    
	public interface AddressCallback {
		public void onAddressCallback(BleConnInfo bleInfo);
	}
	/**
	 * Static, so it outlives any single instance; it stays set after finish() and is reused by
	 * later instances unless replaced.
	 */
	private static AddressCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_ble_list);
		mContext = this;
		Intent intent = getIntent();
		intExtra = intent.getIntExtra("tag", 0);
		cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
		// Only the tag-1 path initialises the BLE operator, and it does so before the scan below.
		if (1 == intExtra) {
			BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
		}
		mAdapter = new macListAdapter(this, macList);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// When this branch finishes the activity, initView never runs, so no list or header
		// listeners are set up.
		if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
			ToastUtil.showToast(ConnectBLEActivity.this, "蓝牙没有开启，请开启本机蓝牙!!!", Toast.LENGTH_SHORT);
			finish();
		}else{
			// The first scan always uses the one-argument overload, whatever the tag; only refresh
			// distinguishes the two modes.
			BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback);
			initView();
		}

	}

	
	/**
	 * The holder field is shared across rows: noConvertView or hasConvertView sets it, and
	 * initConvertView reads it, so initConvertView depends on one of them having just run for the
	 * same row.
	 */
	class macListAdapter extends CommonAdapter<BluetoothDevice> {
		ViewHolder holder;

		public macListAdapter(Context context, List<BluetoothDevice> list) {
			super(context, list);
		}

		@Override
		protected View noConvertView(int position, View convertView,
				ViewGroup parent) {
			View view = inflater.inflate(R.layout.list_item_ble_list, parent,
					false);
			holder = new ViewHolder();
			holder.mac = (TextView) view
					.findViewById(R.id.activity_sport_data_detail_sleepSumView);
			holder.name = (TextView) view.findViewById(R.id.textView2);
			view.setTag(holder);
			return view;
		}

		@Override
		protected View hasConvertView(int position, View convertView,
				ViewGroup parent) {
			holder = (ViewHolder) convertView.getTag();
			return convertView;
		}

		@Override
		protected View initConvertView(int position, View v, ViewGroup parent) {
			holder.mac.setText(list.get(position).getAddress());
			holder.name.setText(list.get(position).getName());
			return v;
		}

		public class ViewHolder {
			public TextView mac;
			public TextView name;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// In tag-1 mode, closing this page releases the BLE operator and exits every activity
		// registered with ExitApplication.
		if(1 == intExtra){
			LogUtil.e("wz", "ConnectBLEActivity执行onDestroy方法了！！！！！！！！！！！！！！！！");
			BLEwatchOperatorImpl.getInstance(mContext).release();
			ExitApplication.getInstance().exit();
		}else{
			LogUtil.e("wz", "ConnectBLEActivity执行onDestroy方法了！！！！！！！！！！！！！！！！");
		}
		
	}

	/**
	 * 保存选中设备后的回调
	 * @param mContext
	 * @param intentCallback 
	 */
	public static void getIntent(Context mContext, AddressCallback intentCallback) {
		ConnectBLEActivity.callback = intentCallback;
	}

	IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {

		@Override
		public void onSuccess(final List<BluetoothDevice> devices) {
			// The device list is replaced on the UI thread because the adapter it backs is
			// notified from here.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtil.e("找到蓝牙设备1111111111111111111111111111111111111111111");
					macList.clear();
					macList.addAll(devices);
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onFailure(int errorCode, String errorMessage) {
		}
	};

	private void initView() {

		mListView = (ListView) findViewById(R.id.ble_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("ConnActivity", "item clicked");
				// Stopping the scan first means later results no longer replace macList while the
				// chosen entry is being read.
				BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
				bluetoothDevice = macList.get(position);
				address = macList.get(position).getAddress();
				LogUtil.e("wz","蓝牙地址address"+ address);
				Intent intent = getIntent();
				intExtra = intent.getIntExtra("tag", 0);
				// Password and card name are read from the launching intent only here, and are
				// forwarded only on the tag-1 path.
				consumePwd = (String) intent.getSerializableExtra("password");
				cardName = (String) intent.getSerializableExtra("cardName");
				if (1 == intExtra) {
					Intent intent1 = new Intent(mContext, TSMActivity.class);
					intent1.putExtra("tag", intExtra);
					intent1.putExtra("address", address);
					intent1.putExtra("password", consumePwd);
					intent1.putExtra("cardName", cardName);
					startActivity(intent1);
					// The TSMActivity path returns before finish(), so this page stays on the back
					// stack.
					return;
				}else{
					
					BleConnInfo  bleInfo = new BleConnInfo();
					bleInfo.address = address;
					bleInfo.cardInfo = cardInfo;
					bleInfo.bluetoothDevice = bluetoothDevice;
					// With no registered callback the selection is only logged, but the page still
					// finishes.
					if(callback != null){
					Log.e("ConnActivity", "item clicked callback called");
					callback.onAddressCallback(bleInfo);
					Log.e("ConnActivity", "item clicked callback finished");
					}else{
						LogUtil.e("wz", "callback is null");
					}
				}
				finish();
			}
		});
		((TextView)findViewById(R.id.header_white_title)).setText("连接蓝牙设备");
		TextView mTextGetProviderInfo = (TextView)findViewById(R.id.header_white_right_txt);
		mTextGetProviderInfo.setVisibility(View.VISIBLE);
		mTextGetProviderInfo.setText("刷新");
		mTextGetProviderInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old entries are cleared straight away so stale devices vanish before new
				// results arrive.
				macList.clear();
				mAdapter.notifyDataSetChanged();
				if(null != mBluetoothAdapter && mBluetoothAdapter.isEnabled()){
					if (1 == intExtra) {
						BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback);
					}else{
						// The non-tag-1 refresh passes the context and cardInfo to the scan as
						// well.
						BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext, cardInfo);
					}
				}else{
					ToastUtil.showToast(ConnectBLEActivity.this, "蓝牙没有开启，请开启本机蓝牙", Toast.LENGTH_SHORT);
					finish();
				}
			}
		});
		
		header_white_btn_back = (ImageView)findViewById(R.id.header_white_btn_back);
		header_white_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back arrow and onBackPressed stop the scan and exit the app in every mode,
				// not only in tag-1 mode.
				BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
				ExitApplication.getInstance().exit();
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
		ExitApplication.getInstance().exit();
		finish();
	}
}
