/*
 * Shows the resident's door QR code and lets the resident issue and cancel a visitor invitation
 * code. onCreate fetches the owner code through getQRcode, and makeBarAndQrCode stores the reply's
 * permissions and validity and draws the bitmap. The bottom bar opens VisitorInputActivity for a
 * result. onActivityResult sends the entered details to getVisitorQRcode, whose success saves the
 * code id through PrefUtil and calls refreshUi, which switches the bottom bar to saving the image.
 * The header's right text deletes the saved code id. An owner-code error shows a message for three
 * seconds and then closes the screen.
 */
package com.seltarix.icm.nczyxy.access;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.QRCodeUtil;
import com.google.zxing.WriterException;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.req.AccInfoReq;
import com.seltarix.icm.nczyxy.entity.req.AccessDoorReq;
import com.seltarix.icm.nczyxy.entity.resp.DoorRsp;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.PermissionsUtils;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRAccessActivity extends BaseActivity implements View.OnClickListener{
	public final static String TAG = "QRPaymentActivity";
    private LinearLayout code_img_layout;
    private ICMProgressDialog m_pDialog;
	private	ImageView qrcodeImg;
	private	TextView tvBottom;
	private	TextView tvRomeNumber;
	private	ImageView iv_back;
	/**
	 * Replaced by the server's QR content in makeBarAndQrCode before any bitmap is drawn.
	 */
	private String contentQRCode = "123456789";
	/**
	 * Holds the last drawn code so savePic can write it out; it stays null until a draw succeeds.
	 */
	private Bitmap mNewQrImage;
	private Context mContext;
	private	TextView titleRight,tvTitle;
	private ImageView ivAdd;
	private	RelativeLayout rlVisitor;
	private TextView tvName;
	private	TextView tvLimitTime;
	private LinearLayout lBottom;
	/**
	 * doorNumber, CARPOWER, visitorPower, endTime and CARPERIOD are filled from the server replies
	 * in makeBarAndQrCode. They are forwarded as extras to VisitorInputActivity, and the two
	 * permission fields also go to VisitorRecordActivity.
	 */
	private String doorNumber="";
	//车辆申请
	private String CARPOWER="";
	//车辆开放时间
	String CARPERIOD="";
	//访客申请
	private String visitorPower="";
	//有效期
	private String endTime="";
	
	private LinearLayout ll_visite_list;
	private TextView tv_error_msg;
	private Handler handler;
	/**
	 * Ticks left in the error countdown; it is reset to 3 before each countdown starts.
	 */
	private int time=3;
	private String error_msg="";


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_qr_access);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);// 通知栏所需颜色
		}
		// FLAG_SECURE blocks screenshots and screen recording of this window while the code is
		// displayed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		mContext = this;
		code_img_layout = (LinearLayout) findViewById(R.id.code_img_layout);
		iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
		iv_back.setOnClickListener(this);
		rlVisitor=(RelativeLayout) findViewById(R.id.tv_visitor);
		qrcodeImg=(ImageView) findViewById(R.id.qrcode_img);
		tvBottom=(TextView) findViewById(R.id.tv_bottom);
		tvRomeNumber=(TextView) findViewById(R.id.code_update_text);
		ivAdd=(ImageView) findViewById(R.id.iv_add);
		tv_error_msg=(TextView) findViewById(R.id.tv_error_msg);
		ll_visite_list=(LinearLayout) findViewById(R.id.ll_visite_list);
		lBottom=(LinearLayout) findViewById(R.id.lBottom);
		m_pDialog = new ICMProgressDialog(this); 
		m_pDialog.setTitle(getResources().getString(R.string.string_waitting));	
		tvName=(TextView) findViewById(R.id.tv_name);
		tvLimitTime=(TextView) findViewById(R.id.tv_limit_time_txt);
		
		// Without a network the screen closes. initTitle and the listeners below still run,
		// because finish only schedules the close.
		if(InternetUtil.isNetWorking(this)){
			getQRcode();
		}else{
			ToastUtil.showToast(QRAccessActivity.this, getResources().getString(R.string.net_error), 0);
    		finish();
		}
		initTitle();
		//添加 邀请码按钮事件
		lBottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The bottom bar's label chooses its action. After refreshUi has set the
				// save-photo text, a tap requests storage permission and then saves. Before that,
				// a tap opens the visitor form with request code 0.
				if(tvBottom.getText().equals(getResources().getString(R.string.string_save_photo))){
					String [] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE};
					PermissionsUtils.getInstance().chekPermissions(QRAccessActivity.this, permissions, permissionsResultStorage);
				}else{
					Intent intent = new Intent(new Intent(QRAccessActivity.this, VisitorInputActivity.class));
					intent.putExtra("doorNumber", doorNumber);
					intent.putExtra("CARPOWER", CARPOWER);
					intent.putExtra("visitorPower", visitorPower);
					intent.putExtra("endTime", endTime);
					intent.putExtra("CARPERIOD", CARPERIOD);
					startActivityForResult(intent, 0);
				}
			}
		});
		ll_visite_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (InternetUtil.isNetWorking(QRAccessActivity.this)) {
					Intent intent = new Intent(QRAccessActivity.this, VisitorRecordActivity.class);
					intent.putExtra("CARPOWER", CARPOWER);
					intent.putExtra("visitorPower", visitorPower);
					startActivity(intent);
				} else {
					ToastUtil.showToast(QRAccessActivity.this, getResources().getString(R.string.net_error));
				}
			}
		});
	}

    @TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to the same PermissionsUtils helper that chekPermissions registered
		// permissionsResultStorage with.
		PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	PermissionsUtils.IPermissionsResult permissionsResultStorage = new PermissionsUtils.IPermissionsResult() {
		@Override
		public void passPermissons() {
			savePic();
		}

		@Override
		public void forbitPermissons() {
			ToastUtil.showToast(QRAccessActivity.this, getString(R.string.lable_open_permission), 0);
		}
	};

	/**
	 * Writes the bitmap as JPEG at quality 100 and returns true only when compress succeeds. The
	 * stream is opened inside the condition, so a null bitmap opens no file. A false compress
	 * result or an IOException, including failure to open the path, returns false after finally
	 * closes any open stream.
	 */
	public static boolean saveImg(Context mContext, Bitmap bitmap, String outputFile) {
		FileOutputStream out = null;
		try {
			if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out = new FileOutputStream(outputFile))) {
				out.close();
				// Nulling the stream after a successful close keeps the finally block from closing
				// it a second time.
				out = null;
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	private  void savePic() {
		if (mNewQrImage != null) {
			//to local file
			String savePath = Environment.getExternalStorageDirectory() + "/seltarix_icm" + System.currentTimeMillis()+".jpg";
			if (saveImg(this, mNewQrImage, savePath)) {
				// The media scanner broadcast registers the new JPEG with the media store. A
				// failed save shows no message.
				Intent broadIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				Uri uri = Uri.fromFile(new File(savePath));
				broadIntent.setData(uri);
				sendBroadcast(broadIntent);
				ToastUtil.showToast(this, getResources().getString(R.string.string_save_photo1)+ savePath);
			}
		}
	}

	//将布局与控件绑定起来
	public void initTitle(){
		tvTitle=(TextView) findViewById(R.id.header_white_title);
		tvTitle.setText(getResources().getString(R.string.string_access_title));
		LinearLayout titleLayout=(LinearLayout) findViewById(R.id.title);
		TextView title=(TextView) titleLayout.findViewById(R.id.header_white_title);
		titleRight=(TextView) titleLayout.findViewById(R.id.header_white_right_txt);
		titleRight.setTextColor(Color.parseColor("#F7AB38"));
		titleRight.setText(getResources().getString(R.string.string_access_done));//完成
		ImageView btnBack=(ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QRAccessActivity.this.finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(InternetUtil.isNetWorking(QRAccessActivity.this)){
					// Deletes the code id saved by the last successful getVisitorQRcode; the id is
					// null if none has been saved.
					String id=PrefUtil.getString(QRAccessActivity.this);
					delete(id);
				}else{
					ToastUtil.showToast(QRAccessActivity.this, R.string.net_error);
				}
			}
		});
	}
	/**
	 * 删除访客二维码
	 */
	public void delete(String codeid){
		AccInfoReq info=new AccInfoReq();
    	info.setACCID(HBApplication.getAccId());
    	info.setORGID(HBApplication.getOrgId());
    	info.setCODEID(codeid);
		Gson gson=new Gson();
		String reqDate = gson.toJson(info);
		AsyncHttpHelper.getInstance().post(QRAccessActivity.this, HBApplication.REQURL + "delVititorQrc", reqDate, new HttpCallBack<DoorRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, DoorRsp t) {
				m_pDialog.hide();
				// "AAAAAAA" is the success code checked by all three requests; a successful delete
				// closes the screen.
				if(t.getRETCODE().equals("AAAAAAA")){
					ToastUtil.showToast(QRAccessActivity.this, getResources().getString(R.string.string_do_success));
					QRAccessActivity.this.finish();
				}else {
					ToastUtil.showToast(QRAccessActivity.this, getResources().getString(R.string.string_do_fail));
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, DoorRsp t) {
				super.onFailure(statusCode, headers, error, content, t);
				m_pDialog.hide();
			}
			
		});
	}
	/**
	 * 
	 * 获取二维码
	 */
	public void getQRcode(){
		AccessDoorReq door=new AccessDoorReq();
    	door.setACCID(HBApplication.getAccId());
    	door.setORGID(HBApplication.getOrgId());
		Gson gson=new Gson();
		String reqDate = gson.toJson(door);
		AsyncHttpHelper.getInstance().post(QRAccessActivity.this, HBApplication.REQURL + "getOwnerQrc", reqDate, new HttpCallBack<DoorRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, DoorRsp t) {
				// Any other return code shows the server message and starts runnable, which ends
				// by closing the screen.
				if(t.getRETCODE().equals("AAAAAAA")){
					makeBarAndQrCode(t, true);
				}else {
					time=3;
					error_msg=t.getRETMSG();
					// A new Handler is created for each error. onPause removes the pending
					// runnable and nulls the handler, so leaving the screen stops the countdown.
					handler=new Handler();
					tv_error_msg.setText(error_msg);
					handler.post(runnable);
					
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, DoorRsp t) {
				super.onFailure(statusCode, headers, error, content, t);
				m_pDialog.hide();
				// Only a failure that carries a Throwable starts the countdown. Otherwise only the
				// dialog is hidden and the screen stays open.
				if(error!=null){
					time=3;
					error_msg=getResources().getString(R.string.string_server_error)+"！";
					handler=new Handler();
					tv_error_msg.setText(error_msg);
					handler.post(runnable);
				}
			}
			
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		// runnable is set by a field initializer, so this check only tests whether a countdown has
		// been started.
		if(handler!=null&&runnable!=null){
			handler.removeCallbacks(runnable);
			handler=null;
		}
	}
	/**
	 * 生成访客邀请码后刷新界面
	 */
	public void refreshUi(DoorRsp t){
		//右上角隐藏
		titleRight.setVisibility(View.INVISIBLE);
		//左下角显示
		rlVisitor.setVisibility(View.VISIBLE);
		// This label is what makes later bottom-bar taps save the image instead of opening the
		// form.
		tvBottom.setText(getResources().getString(R.string.string_save_photo));
		tvName.setText(t.getVISITORNAME());
		tvLimitTime.setText(t.getVALIDDATE());//前面的是有效期
		ivAdd.setVisibility(View.GONE);
		tvTitle.setText(getResources().getString(R.string.string_eccess_invite_code));
		// isOwer false keeps the permissions and list visibility from the owner reply, while
		// doorNumber and endTime take the visitor reply's values.
		makeBarAndQrCode(t, false);
	}
	//获取访客邀请码二维码,成功后通过refreshUi刷新界面
	public void getVisitorQRcode(String name,String sex,String phone,String reason){
		// Sends the visitor's details together with the account and organization ids. The reply's
		// code id is saved before refreshUi so the header's delete action can find it later.
		AccessDoorReq door=new AccessDoorReq();
    	door.setACCID(HBApplication.getAccId());
    	door.setORGID(HBApplication.getOrgId());
    	door.setVISITORNAME(name);
    	door.setVISITORSEX(sex);
    	door.setVISITORPHONE(phone);
    	door.setVISITORRESON(reason);
		Gson gson=new Gson();
		String reqDate = gson.toJson(door);
		AsyncHttpHelper.getInstance().post(QRAccessActivity.this, HBApplication.REQURL + "getVititorQrc", reqDate, new HttpCallBack<DoorRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, DoorRsp t) {
				m_pDialog.hide();
				// Unlike getQRcode, a failure here only shows a toast and leaves the screen open,
				// and a null reply is ignored.
				if(t!=null){
					if(t.getRETCODE().equals("AAAAAAA")){
						PrefUtil.putString(QRAccessActivity.this,t.getCODEID());
						refreshUi(t);
					}else {
						ToastUtil.showToast(QRAccessActivity.this, t.getRETMSG());
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, DoorRsp t) {
				super.onFailure(statusCode, headers, error, content, t);
				m_pDialog.hide();
				if(error!=null){
					ToastUtil.showToast(QRAccessActivity.this, error.getLocalizedMessage());
				}

			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. A cancelled form, or a missing network, leaves the screen
		// unchanged.
		if(-1==resultCode){
			String name=data.getStringExtra("name");
			String sex=data.getStringExtra("sex");
			String phone=data.getStringExtra("phone");
			String reason=data.getStringExtra("reason");
			if(InternetUtil.isNetWorking(this)){
				getVisitorQRcode(name, sex, phone, reason);
			}
		}
	}
	
    /**
     * Each run shows the message and reschedules itself one second later. With time at 3 it runs
     * at 0, 1 and 2 seconds, taking time to 0. The fourth run, at about 3 seconds, hides the
     * message and finishes the activity.
     */
    Runnable runnable=new Runnable() {
		@Override
		public void run() {
			if(time>0){
				tv_error_msg.setText(error_msg);
				tv_error_msg.setVisibility(View.VISIBLE);
				time--;
				handler.postDelayed(this, 1000);
			}else {
				tv_error_msg.setVisibility(View.GONE);
				finish();
			}
			
		}
	};
    
    /**
     * Saves the door name and validity from the reply. For the owner reply it also saves both
     * permissions, and the list and bottom bar appear only when either permission equals "1",
     * which is also the only case where CARPERIOD is read. The QR content is then drawn with the
     * icon1 drawable as a logo. A WriterException is only printed and leaves the previous image
     * and mNewQrImage unchanged.
     */
    private void makeBarAndQrCode(DoorRsp t, boolean isOwer){
		doorNumber=t.getDEPTNAME();
		tvRomeNumber.setText(t.getDEPTNAME());
		endTime=t.getENDTIME();
		if(isOwer){
			//访客申请
			visitorPower=t.getVISITORPOWER();
			//车辆申请
			CARPOWER=t.getCARPOWER();
			if(("1".equals(visitorPower)||"1".equals(CARPOWER))){
				ll_visite_list.setVisibility(View.VISIBLE);
				lBottom.setVisibility(View.VISIBLE);
				//车辆开放时间
				CARPERIOD=t.getCARPERIOD();
			}else{
				ll_visite_list.setVisibility(View.GONE);
				lBottom.setVisibility(View.GONE);
			}
		}

		int screenHeight = ViewUtils.getScreenHeight(mContext);
		int screenWidth = ViewUtils.getScreenWidth(mContext);
		// The code is 60% of the screen width; a screen 1080 pixels wide gives 648 pixels.
		int qrHeight = (int) (screenWidth * 0.6);
		contentQRCode = t.getQRCODE();
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon1);
			mNewQrImage = QRCodeUtil.createQRCodeWithLogo(contentQRCode, qrHeight, bitmap);
			qrcodeImg.setImageBitmap(mNewQrImage);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}

	}


	
	
	
}
