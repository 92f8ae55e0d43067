/*
 * Shows a single on/off switch for whether the mobile device may pay directly. The start value
 * comes from HBApplication, and the icon shows it. Each tap flips the local flag, writes it
 * straight back to HBApplication and logs the stored value. The status bar is tinted on KitKat and
 * later.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;

public class isPayDeviceActivity extends FragmentActivity {

	// 其他成员变量
	Context context;
	
	// 返回按钮
	private ImageView btn_back;

	private TextView tvDefaultDevice;

	// 是否支持移动端直接支付 true=开启 false=关闭
	private Boolean flag;
	// 控制开关的显示状态 开/关
	private ImageView ivDefDeviceOnOff;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ispaydevice);

		// On KitKat and later the status bar is made translucent and then tinted blue through
		// SystemBarTintManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// create our manager instance after the content view is set
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// enable status bar tint
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
		}
		
		context = this;

		flag = HBApplication.getIsSupportPayDevice();

		((TextView) findViewById(R.id.tab_title_text))
				.setText(R.string.device_isPay);
		ivDefDeviceOnOff = (ImageView) findViewById(R.id.iv_devmgr_default_device);

		// The starting icon reflects the stored setting, so the screen opens in the saved state.
		if (flag) {
			ivDefDeviceOnOff.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_dev_mgr_default_on));
		} else {
			ivDefDeviceOnOff.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_dev_mgr_default_off));
		}
		ivDefDeviceOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap writes the new value to HBApplication at once and logs the value read
				// back, so leaving the screen needs no separate save.
				if (!flag) {
					ivDefDeviceOnOff.setImageDrawable(getResources()
							.getDrawable(R.drawable.ico_dev_mgr_default_on));
					flag = true;
                    HBApplication.setIsSupportPayDevice(flag);
                    Log.e("IsSupportPayDevice",HBApplication.getIsSupportPayDevice()+"");
				} else {
					ivDefDeviceOnOff.setImageDrawable(getResources()
							.getDrawable(R.drawable.ico_dev_mgr_default_off));
					flag = false;
					HBApplication.setIsSupportPayDevice(flag);
					Log.e("IsSupportPayDevice",HBApplication.getIsSupportPayDevice()+"");
				}
			}
		});

		// 控制返回按钮
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	/**
	 * 4.4以上Android版本设置沉浸式状态栏
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Setting ORs in only the translucent-status bit, and clearing ANDs with its complement,
		// so all other window flags are kept.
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

	}

	@Override
	public void onStop() {
		super.onStop();
	}


}
