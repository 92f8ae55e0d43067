/*
 * Shows the signed-in user's profile as a list and lets the user change the photo, nickname or
 * password. Each onResume rebuilds the rows from the UserInfo stored in shared preferences, or
 * from placeholders when none is stored. Tapping the photo row opens a menu: the camera choice
 * asks for permissions, creates a MediaStore entry and starts the capture, while the gallery
 * choice opens GridImageActivity. onActivityResult uploads the picture through UploadImages
 * (asynchronous helper) or UpLoadImgeByByte (blocking client on a worker thread). The single
 * progressDialog is shown by both upload methods and hidden by their callbacks. imageFilePath is
 * saved and restored across recreation so the capture result can still be found.
 */
package com.seltarix.icm.nczyxy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.UserAdapter;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.OrgMgrPopWindow;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.resp.BaseRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.ImageUtil;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.PermissionAbstractUtils;
import com.seltarix.icm.nczyxy.util.PermissionsUtils;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserInfoActivity extends BaseActivity {

	private ListView userInfo;
	private ImageView btn_back;
	private UserAdapter adapter;
	private ArrayList<HashMap<String,String>> data;
	/**
	 * Replaced on every tap of the photo row; setPermissonsStorage dismisses it, so that method
	 * depends on a tap having created it.
	 */
	OrgMgrPopWindow menuWindow;
	private ProgressDialog progressDialog;
	/**
	 * Request code for the camera intent; onActivityResult checks only the result code, not this
	 * value.
	 */
	private static final int RESULT_CODE =1;
	/**
	 * Content Uri of the MediaStore row created in setPermissonsCamera, into which the camera
	 * writes; onActivityResult reads the picture back from it.
	 */
	private Uri imageFilePath;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) // the camera's result may come to a screen made anew
			imageFilePath = savedInstanceState.getParcelable("imageFilePath");
		setContentView(R.layout.user_info);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the status-bar tint is set up
		// only on those versions.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			// 设置颜色
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
		}
		//显示标题内容
		TextView tvTitle = (TextView) this.findViewById(R.id.header_white_title);
		tvTitle.setText(R.string.personal_settings);
		//绑定返回按钮事件
		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});

	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags untouched;
	 * the change applies only once the attributes are written back with setAttributes.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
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
	public void onResume(){
		super.onResume();
		// The rows are rebuilt on every resume, so values stored in preferences while another
		// screen was open appear on return.
		init();
	}
	
	private void init(){
		// Made once: an upload started from onActivityResult, before this resume, shows and later hides it.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(UserInfoActivity.this);
		userInfo = (ListView) this.findViewById(R.id.user_info);
		// Null when no login is stored; the first branch then fills every row with placeholder
		// labels.
		UserInfo userinfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		if(userinfo == null){
			data = new ArrayList<HashMap<String,String>>();
			HashMap<String,String> map0 = new HashMap<String,String>();
			map0.put("icon", String.valueOf(R.drawable.ico_default_usr_pic));
			map0.put("iconx", String.valueOf(R.drawable.ico_more));
			data.add(map0);
			HashMap<String,String> map1 = new HashMap<String,String>();
			map1.put("describe", getString(R.string.lable_nick_name));
			map1.put("content", getString(R.string.lable_unseting));
			map1.put("iconx", String.valueOf(R.drawable.ico_more));

			HashMap<String,String> map2 = new HashMap<String,String>();
			map2.put("describe", getString(R.string.lable_password_modify1));
			map2.put("content", "");
			map2.put("iconx", String.valueOf(R.drawable.ico_more));

			HashMap<String,String> map5 = new HashMap<String,String>();
			map5.put("describe", "启用支付终端");
			map5.put("content", "");
			map5.put("iconx", String.valueOf(R.drawable.ico_more));

			HashMap<String,String> map3 = new HashMap<String,String>();
			map3.put("describe", getString(R.string.string_name1));
			map3.put("content", getString(R.string.lable_uninput));
			HashMap<String,String> map4 = new HashMap<String,String>();
			map4.put("describe", getString(R.string.string_sex));
			map4.put("content", getString(R.string.string_unkonw));
			HashMap<String,String> map6 = new HashMap<String,String>();
			map6.put("describe", getString(R.string.lable_user_state));
			map6.put("content", getString(R.string.string_unkonw));
			HashMap<String,String> map7 = new HashMap<String,String>();
			map7.put("describe", getString(R.string.string_phone1));
			map7.put("content", getString(R.string.string_unkonw));
			HashMap<String,String> map8 = new HashMap<String,String>();
			map8.put("describe", getString(R.string.string_jigou1));
			map8.put("content", getString(R.string.lable_unseting));

			// This order fixes the list positions the click handler relies on: 0 is the photo
			// (map0, added first), 1 the nickname and 2 the password.
			data.add(map1);
			data.add(map2);
			data.add(map3);
			data.add(map4);
			data.add(map6);
			data.add(map7);
			data.add(map8);
		}else{
			data = new ArrayList<HashMap<String,String>>();
			HashMap<String,String> map0 = new HashMap<String,String>();
			map0.put("icon", String.valueOf(R.drawable.ico_default_usr_pic));
			map0.put("iconx", String.valueOf(R.drawable.ico_more));
			data.add(map0);
			HashMap<String,String> map1 = new HashMap<String,String>();
			map1.put("describe", getString(R.string.lable_nick_name));
			// A null or empty nickname shows the "not set" label instead of a blank.
			if(userinfo.getNICKNAME() == null||userinfo.getNICKNAME().equals("")){
				map1.put("content", getString(R.string.lable_unseting));
			}else{
				map1.put("content", userinfo.getNICKNAME());
			}
			map1.put("iconx", String.valueOf(R.drawable.ico_more));
			HashMap<String,String> map2 = new HashMap<String,String>();
			map2.put("describe", getString(R.string.lable_password_modify1));
			map2.put("content", "");
			map2.put("iconx", String.valueOf(R.drawable.ico_more));

			HashMap<String,String> map5 = new HashMap<String,String>();
			map5.put("describe", "启用支付终端");
			map5.put("content", "");
			map5.put("iconx", String.valueOf(R.drawable.ico_more));

			HashMap<String,String> map3 = new HashMap<String,String>();
			map3.put("describe", getString(R.string.string_name1));
			map3.put("content",userinfo.getACCNAME());
			HashMap<String,String> map4 = new HashMap<String,String>();
			map4.put("describe", getString(R.string.string_sex));
			// SEX "0" selects the woman label; any other value, null included, selects the man
			// label.
			String str =  getString("0".equals(userinfo.getSEX()) ? R.string.string_eccess_woman : R.string.string_eccess_man);
			map4.put("content", str);
			HashMap<String,String> map6 = new HashMap<String,String>();
			map6.put("describe", getString(R.string.lable_user_state));
			map6.put("content", userinfo.getACCSTATE());
			HashMap<String,String> map7 = new HashMap<String,String>();
			map7.put("describe", getString(R.string.string_phone1));
			map7.put("content",userinfo.getMOBILE());
			HashMap<String,String> map8 = new HashMap<String,String>();
			map8.put("describe", getString(R.string.string_jigou1));
			// The organisation name comes from application state, not from the stored UserInfo.
			map8.put("content",HBApplication.getOrgName());

			data.add(map1);
			data.add(map2);
			data.add(map3);
			data.add(map4);
			data.add(map6);
			data.add(map7);
			data.add(map8);
		}

		adapter = new UserAdapter(UserInfoActivity.this,data);
		userInfo.setAdapter(adapter);
		userInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a network connection the photo row only shows an error toast and opens
				// no menu.
				if(position == 0){
					if (!InternetUtil.isNetWorking(UserInfoActivity.this)) {
						ToastUtil.showToast(UserInfoActivity.this, R.string.net_error, 1);
					}else{
						menuWindow = new OrgMgrPopWindow(UserInfoActivity.this, new View.OnClickListener() {
							public void onClick(View v) {
								switch (v.getId()) {
									case R.id.ll_menu1:
										// Taking a photo needs both the camera and storage write
										// permissions; setPermissonsCamera runs from the granted
										// callback and a toast from the refused one.
										String[] ps = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
										PermissionsUtils.getInstance().chekPermissions(UserInfoActivity.this, ps, new PermissionAbstractUtils() {
											@Override
											public void PassPermissons() {
												setPermissonsCamera();
											}

											@Override
											public void ForbitPermissons() {
												ToastUtil.showToast(UserInfoActivity.this, getString(R.string.lable_open_permission), Toast.LENGTH_SHORT);
											}
										});

										break;
									case R.id.ll_menu2:
										// Choosing from the gallery needs only read access to
										// storage.
										String[] ps1 = {Manifest.permission.READ_EXTERNAL_STORAGE};
										PermissionsUtils.getInstance().chekPermissions(UserInfoActivity.this, ps1, new PermissionAbstractUtils() {
											@Override
											public void PassPermissons() {
												setPermissonsStorage();
											}

											@Override
											public void ForbitPermissons() {
												ToastUtil.showToast(UserInfoActivity.this, getString(R.string.lable_open_permission), Toast.LENGTH_SHORT);
											}
										});

										break;
								}
							}
						}, getString(R.string.lable_take_photo), getString(R.string.lable_take_photo1));
						//显示窗口
						menuWindow.showAtLocation((View) UserInfoActivity.this.findViewById(R.id.ll_user_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
					}
				}
				// Positions 1 and 2 open the nickname and password editors; taps on all later rows
				// do nothing.
				if(position == 1){
					Intent intent = new Intent(UserInfoActivity.this,UserUpdateNameActivity.class);
					startActivity(intent);
				}
				if(position == 2){
					Intent intent = new Intent(UserInfoActivity.this,UserUpdatePwdActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsUtils.getInstance().onRequestPermissionsResult(UserInfoActivity.this,requestCode,
				permissions,grantResults);
	}

	/**
	 * Inserts an empty MediaStore image row named by getUpLoadFileName and hands its Uri to the
	 * camera through EXTRA_OUTPUT, so the full-size picture lands there and not in the returned
	 * Intent.
	 */
	public void setPermissonsCamera() {
		ToastUtil.showToast(getApplicationContext(), getString(R.string.lable_image_upload), Toast.LENGTH_SHORT);
		//创建拍照Intent
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.DISPLAY_NAME,  getUpLoadFileName());
		values.put(MediaStore.Images.Media.DESCRIPTION,  "this is description");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		imageFilePath  = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
		//调用Activity
		startActivityForResult(intent, RESULT_CODE);
	}

	/**
	 * Opens the image grid and closes the photo menu; it is reached only from the menu's gallery
	 * choice, where menuWindow has been set.
	 */
	public void setPermissonsStorage() {
		ToastUtil.showToast(getApplicationContext(), getString(R.string.lable_image_option), Toast.LENGTH_SHORT);
		Intent intent = new Intent(this, GridImageActivity.class);
		startActivity(intent);
		menuWindow.dismiss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so imageFilePath survives if the activity is
		// destroyed while the camera is in front.
		outState.putParcelable("imageFilePath", imageFilePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so that a dialog still showing does not outlive the activity's window.
		if(progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// A cancelled capture, or any result other than RESULT_OK, does nothing.
		if(resultCode == RESULT_OK){
			// With no result Intent, the picture already written to imageFilePath is handed to
			// UploadImages, which reads and shrinks the file itself.
			if(data == null){
				UploadImages(imageFilePath);
			}else{
				try {
					Display currentDisplay = getWindowManager().getDefaultDisplay();
					int dw = currentDisplay.getWidth();
					int dh = currentDisplay.getHeight();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;//设置为true值读取图片大小信息至options，但不加载图片至内存
					BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageFilePath),null,opts);

					// Example: a 4000×3000 photo on a 1080×1920 display gives widthRatio
					// ceil(3.70)=4 and heightRatio ceil(1.5625)=2; both exceed 1, so the larger
					// value 4 is used and the decoded bitmap is about 1000×750.
					int widthRatio = (int)(Math.ceil(opts.outWidth/(float)dw));
					int heightRatio = (int)(Math.ceil(opts.outHeight/(float)dh));

					// If either ratio is 1 or less, inSampleSize keeps its default of 1 and the
					// image is decoded at full size.
					if(widthRatio>1&&heightRatio>1){
						if(widthRatio>heightRatio)
							opts.inSampleSize = widthRatio;
						else
							opts.inSampleSize = heightRatio;
					}

					opts.inJustDecodeBounds = false;
					// A fresh stream is opened because the bounds-only pass has already read the
					// first one.
					Bitmap orginalMap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageFilePath),null,opts);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Re-encoded at quality 100, so the bytes sent are the downsampled bitmap's
					// pixels rather than the camera's original file.
					orginalMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] cameraData = baos.toByteArray();
					UpLoadImgeByByte(cameraData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getUpLoadFileName(){
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is kept as literal text, giving names of the form
		// IMG_yyyyMMdd_HHmmss.jpg in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	
	/**
	 * Shows the dialog, shrinks the image with ImageUtil.transImage and posts it with the user's
	 * mobile number through AsyncHttpHelper. The callbacks then hide the dialog and act on the
	 * server's RETCODE.
	 */
	public void UploadImages(Uri imagePath){	
		progressDialog.setTitle(R.string.uploading_photos);
		progressDialog.show();
		// The upload name is prefixed with the organisation id and a slash; the success path later
		// splits it at that slash.
		final String imgName = HBApplication.getOrgId()+"/"+ ImageUtil.getUpLoadFileName();
		byte[] imgBytes = ImageUtil.transImage(ImageUtil.getRealFilePath(this, imagePath), 245, 245, 70);
		RequestParams params = new RequestParams();
		params.put("MOBILE", HBApplication.getMOBILENO());
		params.put("IMGHEX", new ByteArrayInputStream(imgBytes), imgName, "mutilpart/form-data");
		
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL+ ConfigUtil.getPropertiesURL(this,"updatePhoto_url"), params,new HttpCallBack<BaseRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseRsp response) {
				if(progressDialog != null&&progressDialog.isShowing())
					progressDialog.hide();
				String RETCODE = response.getRETCODE();
				// "AAAAAAA" is the success code; the three CAM codes below only show a failure
				// toast, and any other code leaves the screen open with the dialog hidden.
				if(RETCODE.equals("AAAAAAA")){
					ToastUtil.showToast(UserInfoActivity.this,getString(R.string.lable_modifyimg_success), Toast.LENGTH_SHORT);
					// Example: for "org1/IMG_x.jpg", photopath is "IMG_x.jpg"; the full name goes
					// to preferences and the bare file name into the user info.
					String photopath = imgName.substring(imgName.lastIndexOf('/')+1);
					SharedPreferencesUtil.storagePhotoPath(imgName);
					UserInfo userinfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
					userinfo.setPHOTOPATH(photopath);
					HBApplication.setUserInfo(userinfo);
					finish();
				}else if(RETCODE.equals("CAM1101")||RETCODE.equals("CAM1001")||RETCODE.equals("CAM1103")){
					ToastUtil.showToast(UserInfoActivity.this, R.string.update_photo_fail,Toast.LENGTH_SHORT);
					return;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseRsp response) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, response);
				if(progressDialog != null&&progressDialog.isShowing())
					progressDialog.hide();
				Intent intent = new Intent(UserInfoActivity.this,UserInfoActivity.class);
				ToastUtil.showToast(UserInfoActivity.this,R.string.lable_qrcode2);
				startActivity(intent);
				finish();
			}
			
			
		});
	}
	
	/**
	 * Sends the already-encoded JPEG bytes with SyncHttpClient, which blocks, so the request runs
	 * on a new thread and every callback posts its UI work back with runOnUiThread.
	 */
	public void UpLoadImgeByByte(final byte[] data){
		progressDialog.setTitle(R.string.uploading_photos);
		progressDialog.show();
		new Thread(){
			@Override 
			public void run(){
				String fileName = getUpLoadFileName();
				SyncHttpClient mClient = new SyncHttpClient();
				mClient.setTimeout(30);
				RequestParams params = new RequestParams();
				try {
					params.put("MOBILE", HBApplication.getMOBILENO());
					params.put("IMGHEX", new ByteArrayInputStream(data), fileName, "mutilpart/form-data");
		        	   mClient.post(HBApplication.REQURL+ ConfigUtil.getPropertiesURL(UserInfoActivity.this,"updatePhoto_url"), params, new TextHttpResponseHandler() {            
		            	  @Override      
				                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse) { 
									// SyncHttpClient calls back on this worker thread; the dialog, toast and screens are the UI thread's.
									runOnUiThread(new Runnable() { @Override public void run() {
				            	   if(progressDialog != null&&progressDialog.isShowing())
									   progressDialog.hide();
									// code stays null when the body is not valid JSON or parses to
									// nothing, and the check below then treats it as a refusal.
									String code = null;
									try { code = new Gson().fromJson(rawJsonResponse, BaseRsp.class).getRETCODE(); } catch (RuntimeException e) { }
									if (!"AAAAAAA".equals(code)) { // a refused upload, as in UploadImages
										ToastUtil.showToast(UserInfoActivity.this, R.string.update_photo_fail, Toast.LENGTH_SHORT);
										// Calls this handler's own onFailure, so a refused upload
										// ends the same way as a network failure: the screen is
										// reopened.
										onFailure(statusCode, headers, rawJsonResponse, null);
										return;
									}
									ToastUtil.showToast(UserInfoActivity.this, getString(R.string.lable_modifyimg_success),Toast.LENGTH_SHORT);
									// A successful upload on this path opens LoginActivity instead
									// of returning to the previous screen.
									Intent intentB = new Intent(UserInfoActivity.this,LoginActivity.class);
									startActivity(intentB);
									finish();
									}});
				                }      
				               
				                @Override      
				                public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) { 
									runOnUiThread(new Runnable() { @Override public void run() {
				                	if(progressDialog != null&&progressDialog.isShowing())
				                		progressDialog.hide();
				                	// As in UploadImages, a failure replaces this screen with a
				                	// new instance of itself.
				                	Intent intentB = new Intent(UserInfoActivity.this,UserInfoActivity.class);
							        startActivity(intentB);
									finish();
									}});
				                }   
		            	   });
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}.start();
	}
	
}
