/*
 * Shows one visitor application record that the previous screen passed in. onCreate sets the
 * layout, status bar tint, title and back arrow. init then reads a VistorRecordInfoRep from the
 * intent and fills the name, sex, phone, reason and application time.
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
import com.seltarix.icm.nczyxy.entity.req.VistorRecordInfoRep;

public class RecordDetailActivity extends BaseActivity{
	private ImageView btnBack;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_detail);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);// 通知栏所需颜色
		}
		TextView title=(TextView) findViewById(R.id.header_white_title);
		title.setText(R.string.string_record_detail);
		btnBack=(ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordDetailActivity.this.finish();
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
		TextView sex=(TextView) findViewById(R.id.tv_sex);
		TextView phone=(TextView) findViewById(R.id.tv_phone);
		TextView time=(TextView) findViewById(R.id.tv_time);
		TextView reason=(TextView) findViewById(R.id.tv_reason);
		//获取上一个页面传过来的bundle
    	Bundle bundle=getIntent().getBundleExtra("bundle"); 
		// Expects a Bundle under "bundle" holding the record under "VistorRecordInfoRep". These
		// reads are outside the try, so a missing bundle or record throws.
		VistorRecordInfoRep record=(VistorRecordInfoRep) bundle.getSerializable("VistorRecordInfoRep");
    	name.setText(record.getVISITORNAME());
		// Only the value "1" shows 男; any other value, including null, shows 女.
		sex.setText("1".equals(record.getVISITORSEX())?"男":"女");
		phone.setText(record.getVISITORPHONE());
		reason.setText(record.getVISITORRESON());
		
		try {
			String applyTime=record.getAPPLYTIME();
			// The first eight characters become the date and the rest the time, punctuated at the
			// same positions as on the vehicle detail screen. For example "12345678901234" becomes
			// "1234-56-78 90:12:34". A time part shorter than four characters throws and is caught
			// below.
			if(!TextUtils.isEmpty(applyTime)&&applyTime.length()>8){
				String date=applyTime.substring(0, 8);
				String times=applyTime.substring(date.length(), applyTime.length());
				
				StringBuilder da = new StringBuilder(date);  
				StringBuilder ti = new StringBuilder(times);  
				da.insert(4, "-").insert(7, "-");   
				ti.insert(2, ":").insert(5, ":");  
				time.setText(da.toString()+" "+ti.toString());
			}else{
				time.setText(applyTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        
		
	}

	
	
}
