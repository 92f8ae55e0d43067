/*
 * Shows the update prompt in English or Chinese, chosen from the app's language setting (1 or 2)
 * or, for any other setting, from whether the locale country is CN; a non-empty "remark" extra
 * replaces the message. Confirm deletes the file at the "filePath" extra, opens
 * DialogShowUVProgressActivity with the download URL when one is given, and closes. Cancel closes
 * only this screen for an optional update, or every tracked activity for a forced one.
 */
package com.seltarix.icm.nczyxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.lan.LocalManageUtil;
import com.seltarix.icm.nczyxy.util.feedback.PublicWay;

import java.io.File;
import java.util.List;

public class DialogShowUpdateActivity extends Activity {
	
	String notice = "";
	
	 private Button bt_confirm;
	
	@ Override
	protected void  onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout. customdialog);
	  getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	  Intent intent=getIntent();
	  String downloadURL = intent.getStringExtra("downloadURL");
	  String remark = intent.getStringExtra("remark");
	  final String filePath = intent.getStringExtra("filePath");
	  // A missing "isForce" extra counts as forced, so cancel then quits the app.
	  final boolean isForce = intent.getBooleanExtra("isForce", true);
	  Button bt_con =(Button)findViewById(R.id.confirm_btn) ;
	  Button bt_cancel =(Button)findViewById(R.id.cancel_btn) ;
	  TextView customtext =(TextView)findViewById(R.id.title) ;

	  // 1: 英文, 2: 中文, 其它按系统地区选择
	  int setLanguageLocale = LocalManageUtil.getSetLanguageLocaleInt(this);
	  if(setLanguageLocale == 1){
		  notice = "A new version was found and recommended to update the app!";
		  customtext.setText("Tip");
		  bt_con.setText("OK");
		  bt_cancel.setText("Cancel");
	  }else if(setLanguageLocale == 2){
		  notice = "发现新版本，建议立即更新使用!";
		  customtext.setText("提示");
		  bt_con.setText("确定");
		  bt_cancel.setText("取消");
	  }else{
		  if("CN".equals(LocalManageUtil.getLocale().getCountry())){
			  notice = "发现新版本，建议立即更新使用!";
			  customtext.setText("提示");
			  bt_con.setText("确定");
			  bt_cancel.setText("取消");
		  }else {
			  notice = "A new version was found and recommended to update the app!";
			  customtext.setText("Tip");
			  bt_con.setText("OK");
			  bt_cancel.setText("Cancel");
		  }
 	  }
	  if(remark != null && !"".equals(remark)){
		  // Turns each two-character backslash-n sequence in the remark into a real line break, so
		  // "Fix A\nFix B" shows on two lines.
		  notice = remark.replace("\\n", "\n");
	  }
	  final TextView message =(TextView)findViewById(R.id.message) ;
	  message .setText(notice);
	  
	  
	  bt_confirm=(Button)this.findViewById(R.id.confirm_btn);
	  bt_confirm .setOnClickListener( new View.OnClickListener() {
			
		 @Override
		 public void onClick(View v) {
			 
			 // filePath must be present, since new File(null) throws a NullPointerException.
			 File file = new File(filePath);
			 if(file.exists()){
				 file.delete();
			 }
			// 开启进度条下载更新界面
			 if(downloadURL != null && !"".equals(downloadURL)){
				Intent downloadIntent = new Intent(DialogShowUpdateActivity.this,
						DialogShowUVProgressActivity.class);
				downloadIntent.putExtra("downloadURL", downloadURL);
				downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(downloadIntent);
			 }
			 // Finishes even when no URL was given, so confirm never leaves the prompt open.
			 finish();
		 }
		});		
	  
	  bt_cancel=(Button)this .findViewById(R.id.cancel_btn);
	  bt_cancel .setOnClickListener( new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 // an optional update is skipped; a forced one leaves the app
			 if (!isForce) {
				 finish();
				 return;
			 }
			//退出APP
			 List<Activity> activityList = PublicWay.activityList;
				if(activityList != null && activityList.size() > 0) {
					for(Activity activity : activityList) {
						 activity.finish();
						}
				 }
			 finish();
		  }
		});	
  }
	@Override
	protected void onStop() {
		super.onStop();
		// The prompt is finished whenever it leaves view, so it does not come back when the user
		// returns.
		finish();
	}
}
