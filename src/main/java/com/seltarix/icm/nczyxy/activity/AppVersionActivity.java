/*
 * Shows the installed app's name and version and checks whether the server has announced a newer
 * build. When NEWAPPNUM on the logged-in user is above zero, it looks for the downloaded package
 * under a fixed folder on external storage and compares its MD5 with the expected hash from the
 * user info. A matching file leads to a dialog that opens the package installer. A missing or
 * non-matching file leads to alertAppVersion, which deletes any stale file and starts
 * AppVersionUpdateService to download it again.
 */
package com.seltarix.icm.nczyxy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.enc.util.HexBinary;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.service.AppVersionUpdateService;
import com.seltarix.icm.nczyxy.util.ConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class AppVersionActivity extends BaseActivity{

	private TextView tv_name;
	
	/*返回*/
	private ImageView btnBack;
	
	/*软件版本*/
	private TextView appVersion;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_version);
		
		((TextView)findViewById(R.id.header_white_title)).setText(R.string.app_version_data);
		appVersion = (TextView)findViewById(R.id.app_version_id);
		tv_name = (TextView)findViewById(R.id.tv_name);
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		// The label resource id comes from this package's application info and is resolved to the
		// app name shown in tv_name.
		int resLable = 0;
		try {
			info = manager.getPackageInfo(getPackageName(),0);
			resLable = info.applicationInfo.labelRes;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appVersion.setText(getString(R.string.lable_version)+info.versionName);
		tv_name.setText(getResources().getString(resLable));
		btnBack = (ImageView)findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btnBack) {
				AppVersionActivity.this.finish();
			}
		});
		//判断是否有新版本
		init();
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	private void init(){
		// A null NEWAPPNUM counts as 0, which means no update check; any other value must parse as
		// an integer.
		int newAppNum = 0;//app最新版本编号
		if(HBApplication.getUserInfo().getNEWAPPNUM() == null){
			newAppNum = 0; //若为空，则为0
		}else{
			newAppNum = Integer.parseInt(HBApplication.getUserInfo().getNEWAPPNUM());
		}
		
		if(newAppNum > 0){
			// The package is expected at <external storage>/com/seltarix/ICMApp/<FILENAME>; the
			// install button and alertAppVersion use the same path.
			String dir = Environment.getExternalStorageDirectory().getPath()
					+File.separator+"com"+File.separator+"seltarix"
					+File.separator+"ICMApp";
			File file = new File(dir,HBApplication.getUserInfo().getFILENAME());
			// With no downloaded file, the user is asked to download it, and the hash check is
			// skipped.
			if(!file.exists()){				
				alertAppVersion(file);
				return;
			}
			
			MessageDigest md;
			DigestInputStream dis;
			FileInputStream fis = null;
			byte[] buffer;
			String fileMd5hash = "";
			// DigestInputStream updates md with every byte read, so the empty loop below only
			// drives the stream to end of file.
			try {
				md = MessageDigest.getInstance("MD5");
				fis = new FileInputStream(file);
				dis = new DigestInputStream(fis,md);
				buffer = new byte[1024];
				// 读完整个文件以计算摘要
				while (dis.read(buffer) != -1){
				}
				dis.close();
				byte[] md5hash = md.digest();
				// The hash becomes a hex string so it can be compared with the expected value from
				// the user info.
				fileMd5hash =  HexBinary.encode(md5hash);
			} catch (Exception e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {}
				}
			}
			// Exceptions while hashing are ignored, and fileMd5hash keeps its initial value.
			if( fileMd5hash.equals(HBApplication.getUserInfo().getAPPVERSIONFILE())){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// FILELENGTH is a byte count turned into megabytes with two decimals; 5242880
				// bytes shows as 5.00M.
				builder.setTitle("软件升级").setMessage("新版本已下载，建议点击安装"+"\n当前版本号为："+ConfigUtil.getVersionName(this)
						+"\n最新版本号为："+HBApplication.getUserInfo().getVERSIONNAME()+"\n文件大小为："+
						new DecimalFormat("#.00").format((float)Integer.parseInt(HBApplication.getUserInfo().getFILELENGTH())/1024/1024)+"M")
				.setPositiveButton("更新", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						//通过Intent安装APK文件
						String dir = Environment.getExternalStorageDirectory().getPath()
								+File.separator+"com"+File.separator+"seltarix"
								+File.separator+"ICMApp";
						File file = new File(dir,HBApplication.getUserInfo().getFILENAME());
						// Opens the downloaded file with ACTION_VIEW and the MIME type from
						// getMIMEType. NEW_TASK is added to the intent's flags.
						Uri uri = Uri.fromFile(file);
						String type = getMIMEType(file);
						Intent intent = new Intent( Intent.ACTION_VIEW );
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(uri, type);
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog ad = builder.create();
				ad.show();
			}else{//md5验证不通过，提示重新下载
				alertAppVersion(file);
			}
		}
	}
	public void alertAppVersion(final File file){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件升级").setMessage("发现新版本，建议立即更新使用"+"\n当前版本号为："+ConfigUtil.getVersionName(this)
				+"\n最新版本号为："+HBApplication.getUserInfo().getVERSIONNAME()+"\n文件大小为："+
				new DecimalFormat("#.00").format((float)Integer.parseInt(HBApplication.getUserInfo().getFILELENGTH())/1024/1024)+"M")
		.setPositiveButton("更新", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Removes a stale or partial package so the service writes a new copy.
				if(file.exists()){
					file.delete();
				}
				//发起下载APK文件
				Intent intent = new Intent( AppVersionActivity.this, AppVersionUpdateService.class);
				// The download URL is the request root plus "apk/" and the same FILENAME used for
				// the local path.
				intent.putExtra("downloadURL", HBApplication.REQURL + "apk/" + HBApplication.getUserInfo().getFILENAME());
				startService(intent);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog ad = builder.create();
		ad.show();
	}
	/**
	 *根据文件后缀名获得对应的MIME类型
	 * @param file 文件对象
	 * @return MIME类型
	 */
	public static String getMIMEType( File file )
	{
		String fName = file.getName();
		/** 获取文件的后缀名 */
		String end = fName.substring( fName.lastIndexOf( "." ) + 1, fName.length() );
		if ( end.equals( "apk" ) )
		{
			return "application/vnd.android.package-archive";
		}
		return "*/*";
	}

}
