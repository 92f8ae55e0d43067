/*
 * Manages saved terminal devices, stored as a Gson JSON array under the "DEVICE" key in the
 * default SharedPreferences. onResume loads the array, moves the entry flagged ISDEFAULT out of
 * deviceList into defaultDevice, and rebinds the list. onStop puts defaultDevice back and writes
 * the whole list, or removes the key when the list is empty. Delete and set-default requests from
 * DeviceListAdapter record the row and the action, then show a ConfirmPopWindow whose listener
 * applies the change. The add button opens DeviceChooseActivity, and returning from it triggers
 * onResume, which reloads the stored list.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.DeviceListAdapter;
import com.seltarix.icm.nczyxy.bean.DeviceInfo;
import com.seltarix.icm.nczyxy.control.ConfirmPopWindow;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;

import java.util.LinkedList;

public class DeviceActivity extends FragmentActivity implements DeviceListAdapter.DeviceManagerCallback {
    /**
     * While the page is shown this holds only non-default devices; the default one is kept apart
     * in defaultDevice.
     */
    LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
    /**
     * Null when no default is set.
     */
    private DeviceInfo defaultDevice;
    private DeviceListAdapter deviceAdapter;
    private ListView deviceListView;
    Context context;
    private TextView tvDefaultDevice;
    private ImageView ivDefDeviceOnOff;
    /**
     * The pending row and action (delete when true, set default when false) are set by onDelete
     * and onSetDefault and used by itemsOnClick.
     */
    private int operDevPos;
    private boolean delDevice;
    
    private ImageView btn_back;

    /**
     * Message codes understood by mhandle.
     */
    private static final int DEV_MSG_SCAN_OVER = 0x00;

    private static final int DEV_MANAGER_MSG_FAILED = 0x01;
    private static final int DEV_MANAGER_MSG_SUCESSS = 0x02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_device);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);// 通知栏所需颜色
        }

        context = this;
        deviceListView = (ListView) findViewById(R.id.lv_device_mgr_list);
        deviceListView.setItemsCanFocus(true);
        ((TextView) findViewById(R.id.tab_title_text)).setText(R.string.device_list);

        tvDefaultDevice = (TextView) this.findViewById(R.id.tv_devmgr_default_device);
        ivDefDeviceOnOff = (ImageView) this.findViewById(R.id.iv_devmgr_default_device);
        ivDefDeviceOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Clearing the default puts the device back into the ordinary list with its flag
            	// off. The icon and text are reset even when no default was set.
            	if (defaultDevice != null) {
            		defaultDevice.setISDEFAULT(false);
            		deviceList.add(defaultDevice);
            		defaultDevice = null;
            		deviceAdapter.notifyDataSetChanged();
            	}
            	ivDefDeviceOnOff.setImageDrawable(getResources().getDrawable(R.drawable.ico_dev_mgr_default_off));
                tvDefaultDevice.setText("未设置默认终端");
            }
        });
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					finish();			
			}
		});
        
        
        ImageView btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_add.setVisibility(View.VISIBLE);
        btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent intent = new Intent(DeviceActivity.this, DeviceChooseActivity.class);
					intent.putExtra("source", "DeviceActivity");
					startActivity(intent);				
			}
		});
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before the adapter is built, because loadData can swap deviceList for a freshly
        // parsed list that the new adapter has to wrap.
        loadData();

        // 数据适配
        deviceAdapter = new DeviceListAdapter(this, deviceList, this);
        deviceListView.setAdapter(deviceAdapter);
        // With no default, the header keeps whatever text and icon it already shows.
        if (defaultDevice != null) {
            tvDefaultDevice.setText(defaultDevice.getNAME() + " (" + defaultDevice.getADDRESS() + ")");
            ivDefDeviceOnOff.setImageDrawable(getResources().getDrawable(R.drawable.ico_dev_mgr_default_on));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The default is merged back before saving, so the stored array keeps it with ISDEFAULT
        // true and the next loadData can split it out again.
        if (defaultDevice != null) {
            deviceList.add(defaultDevice);
        }
        // 保存
        if (deviceList.size() > 0) {
            // 将列表对象转换为JSON字符串
            Gson gson = new Gson();
            String jsonStr = gson.toJson(deviceList);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // apply() writes asynchronously; the next onResume reads the in-memory preferences.
            settings.edit().putString("DEVICE", jsonStr).apply();
        } else {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // With the key removed, loadData reads "" and skips parsing.
            settings.edit().remove("DEVICE").apply();
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String deivceStr = settings.getString("DEVICE", "");
        Gson gson = new Gson();
        if (deivceStr != null && !"".equals(deivceStr)) {
            // The TypeToken keeps the element type DeviceInfo, so Gson builds DeviceInfo objects
            // rather than generic maps.
            deviceList = gson.fromJson(deivceStr, new TypeToken<LinkedList<DeviceInfo>>() {
            }.getType());
            // With one flagged entry, e.g. [A, B(default), C], the loop leaves deviceList as [A,
            // C] and defaultDevice as B.
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceInfo deviceInfo = deviceList.get(i);
                if (deviceInfo.isISDEFAULT()) {
                    defaultDevice = deviceInfo;
                    deviceList.remove(deviceInfo);
                }
            }
        }

    }

    @Override
    public void onDelete(int position) {
        // Nothing changes yet; the choice is only recorded and confirmed through the popup.
        DeviceInfo deviceInfo = deviceList.get(position);
        operDevPos = position;
        delDevice = true;
        confirmWindow = new ConfirmPopWindow(DeviceActivity.this, itemsOnClick, "删除设备：" + deviceInfo.getNAME() + "?");
        confirmWindow.showAtLocation((View) findViewById(R.id.ll_device_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onSetDefault(int position) {
        DeviceInfo deviceInfo = deviceList.get(position);
        operDevPos = position;
        delDevice = false;
        confirmWindow = new ConfirmPopWindow(DeviceActivity.this, itemsOnClick, "设置" + deviceInfo.getNAME() + "为默认设备？");
        confirmWindow.showAtLocation((View) findViewById(R.id.ll_device_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The most recently shown popup; itemsOnClick dismisses it on any click.
     */
    private ConfirmPopWindow confirmWindow;

    // 为弹出窗口实现监听类
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
        	// Dismissed before the id check, so confirm, cancel and any other view all close it.
        	confirmWindow.dismiss();
            switch (v.getId()) {
            case R.id.ll_confirm:
                if (delDevice) {
                    deviceList.remove(operDevPos);
                } else {
                    // The old default is appended at the end, so index operDevPos still names the
                    // same row. Example: list [A, B] with default D and pos 0 gives [A, B, D],
                    // then A is taken and removed, leaving [B, D] with default A.
                    if (defaultDevice != null) {
                        defaultDevice.setISDEFAULT(false);
                        deviceList.add(defaultDevice);
                    }
                    DeviceInfo device = deviceList.get(operDevPos);
                    device.setISDEFAULT(true);
                    deviceList.remove(device);
                    defaultDevice = device;
                    deviceAdapter.notifyDataSetChanged();
                    tvDefaultDevice.setText(defaultDevice.getNAME() + " (" + defaultDevice.getADDRESS() + ")");
                	ivDefDeviceOnOff.setImageDrawable(getResources().getDrawable(R.drawable.ico_dev_mgr_default_on));
                	// Returns early because this branch has already notified the adapter and
                	// updated the header.
                	return;
                }
                break;
            case R.id.rl_cancel:

                break;
            default:
                // Clicks on any other id close the popup without refreshing the list.
                return;
            }
            deviceAdapter.notifyDataSetChanged();
        }
    };

    @SuppressLint("HandlerLeak")
	public Handler mhandle = new Handler() {
        // Only logs each message code; the success case expects msg.obj to be a BluetoothDevice.
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case DEV_MSG_SCAN_OVER:
                Log.e("device", "搜索完成没有终端");
                break;
            case DEV_MANAGER_MSG_SUCESSS:
                BluetoothDevice tmp = (BluetoothDevice) msg.obj;
                Log.e("device", "sssssssssssss:" + tmp.getName());
                break;
            case DEV_MANAGER_MSG_FAILED:
                Log.e("device", "连接蓝牙失败");
                break;

            default:
                break;
            }
        };
    };

}
