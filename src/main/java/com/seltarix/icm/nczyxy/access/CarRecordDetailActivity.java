/*
 * Shows one vehicle visit record that the previous screen passed in. onCreate sets the layout,
 * tints the status bar on KitKat and later, builds the header title and wires the back arrow to
 * close the screen. It then calls init, which fills the visitor, phone, reason, plate and start
 * and end times. A time longer than eight characters is split into a date part and a time part and
 * punctuated. A shorter or empty time is shown as received.
 */
package com.seltarix.icm.nczyxy.access;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.resp.RecordCarRsp;

public class CarRecordDetailActivity extends BaseActivity{
	private ImageView btnBack;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_detail_car);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);// 通知栏所需颜色
		}
		TextView title=(TextView) findViewById(R.id.header_white_title);
		title.setText(getResources().getString(R.string.string_car_record) + getResources().getString(R.string.string_account_detail));
		btnBack=(ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarRecordDetailActivity.this.finish();
			}
		});
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	private void init(){
		TextView name=(TextView) findViewById(R.id.tv_name);
		TextView phone=(TextView) findViewById(R.id.tv_phone);
		TextView startTime=(TextView) findViewById(R.id.tv_start_time);
		TextView endTime=(TextView) findViewById(R.id.tv_end_time);
		TextView carNum=(TextView) findViewById(R.id.tv_car_num);
		TextView reason=(TextView) findViewById(R.id.tv_reason);
		//获取上一个页面传过来的bundle
    	Bundle bundle=getIntent().getBundleExtra("bundle"); 
		// The intent must carry a Bundle under "bundle" holding a RecordCarRsp under
		// "RecordCarRsp". These reads are outside the try, so a missing bundle or record throws
		// before any text is set.
		RecordCarRsp carRecord=(RecordCarRsp) bundle.getSerializable("RecordCarRsp");
    	name.setText(carRecord.getVisitName());
    	phone.setText(carRecord.getVisitPhone());
		reason.setText(carRecord.getVisitEvent());
		carNum.setText(carRecord.getCarNo());
		
		String bTime=carRecord.getBeginDate();
		String eTime=carRecord.getEndDate();
		try {
			// The first eight characters become the date and the rest the time, with dashes at 4
			// and 7 and colons at 2 and 5. For example "12345678901234" becomes "1234-56-78
			// 90:12:34". A time part shorter than four characters makes insert throw, and the
			// catch below handles it.
			if(!TextUtils.isEmpty(bTime)&&bTime.length()>8){
				String date=bTime.substring(0, 8);
				String time=bTime.substring(date.length(), bTime.length());
				
				StringBuilder da = new StringBuilder(date);  
				StringBuilder ti = new StringBuilder(time);  
				da.insert(4, "-").insert(7, "-");   
				ti.insert(2, ":").insert(5, ":");  
				
				startTime.setText(da.toString()+" "+ti.toString());
			}else{
				startTime.setText(bTime);
			}
			if(!TextUtils.isEmpty(eTime)&&eTime.length()>8){
				String date=eTime.substring(0, 8);
				String time=eTime.substring(date.length(), eTime.length());
				
				StringBuilder da = new StringBuilder(date);  
				StringBuilder ti = new StringBuilder(time);  
				da.insert(4, "-").insert(7, "-");   
				ti.insert(2, ":").insert(5, ":");  
				endTime.setText(da.toString()+" "+ti.toString());
			}else{
				endTime.setText(eTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			startTime.setText(bTime);
			endTime.setText(eTime);
		}

        
		
	}

	
	
}
