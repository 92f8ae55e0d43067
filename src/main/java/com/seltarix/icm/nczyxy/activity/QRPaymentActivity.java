/*
 * Shows the user's payment code as a barcode and a QR code, and keeps it refreshed while the
 * screen is in the foreground. onResume checks the network and calls checkApplyCode, which applies
 * for codes through QRPaymentManager when none are available and then starts a timer. Every 60
 * seconds the timer posts synchUpdateCodeImg to the main-thread handler. That method reads the
 * current code into contentQRCode, redraws either the inline images or the full-screen popup
 * through updateCodeImg, and applies for more codes when five or fewer remain. Tapping the barcode
 * requests landscape, which shows the barcode full screen; tapping the popup or pressing back
 * returns to portrait. onPause cancels the timer, and an ACTION_EXIT_ACTIVITY broadcast closes the
 * screen.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.QRCodeUtil;
import com.google.zxing.WriterException;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.OnMultiClickListener;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.resp.RspnInfo;
import com.seltarix.icm.nczyxy.qrpay.AsyncCallBack;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.qrpay.bean.UserPayCodeCreateReq;
import com.seltarix.icm.nczyxy.qrpay.bean.UserPayCodeCreateRsp;
import com.seltarix.icm.nczyxy.util.IPhoneDialogUtil;
import com.seltarix.icm.nczyxy.util.InternetUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class QRPaymentActivity extends BaseActivity  implements View.OnClickListener{
	
	public final static String TAG = "QRPaymentActivity";
	private TextView barcode_text, code_update_text, receive_pay_text;
	private ImageView barcodeImg, qrcodeImg;
	private LinearLayout code_img_layout;
	private Context mContext;
	private ImageView iv_back ;
	/*二维码图片*/
	private PopupWindow fullImageWindow;
	private TextView winTextView;
	private ImageView winImgView;
	/**
	 * True when the full-screen popup last showed the QR code, false when it last showed the
	 * barcode; updateCodeImg reads it to redraw the same kind of image on each refresh.
	 */
	private boolean isShowQR;
	/**
	 * Latest payment code read from QRPaymentManager, encoded into both images; it stays null
	 * until a refresh finds a non-empty code.
	 */
	private String contentQRCode;
	private ExitBroadcastReceiver exitBroadcastReceiver;
	/**
	 * Created together with mTimerTask in initUpdateCodeTimer, and cancelled and nulled in
	 * onPause, so a refresh timer runs only between resume and pause.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Created on the thread that builds the activity, which is the main thread, so work posted
	 * here from the timer thread may touch views and show dialogs.
	 */
	private Handler handler = new Handler();

	private ICMProgressDialog m_pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_payment);
		//设置顶部布局，保证状态栏颜色与顶部统一
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_bg_blue);
		}
		mContext = this;
		
		code_img_layout = (LinearLayout) findViewById(R.id.code_img_layout);
		TextView textview_header = (TextView)$(R.id.header_text);
        ViewUtils.setDrawableLeft(mContext, textview_header, 14);
		TextView titleNave = (TextView) findViewById(R.id.header_white_title);
		titleNave.setText(getString(R.string.string_pay_code));
		
		iv_back = (ImageView)findViewById(R.id.header_white_btn_back);
		iv_back.setOnClickListener(this);
		
		barcode_text = (TextView) findViewById(R.id.barcode_text);
		barcodeImg = (ImageView) findViewById(R.id.barcode_img);
		qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
		receive_pay_text = (TextView) findViewById(R.id.receive_pay);
		ViewUtils.setDrawableLeft(mContext, receive_pay_text, 38);
		code_update_text = (TextView) findViewById(R.id.code_update_text);

		barcode_text.setText(getString(R.string.string_pay_code1));
		code_update_text.setText(getString(R.string.string_pay_code2));
		qrcodeImg.setOnClickListener(this);
		receive_pay_text.setOnClickListener(this);

		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(getString(R.string.string_waitting));

		setupBroadcastReceiver();
		setupBarCodeClickEvent();
		ViewUtils.setDrawableLeft(mContext, receive_pay_text, 18);
		// The popup must exist before any full-screen call; onDestroy also dismisses
		// fullImageWindow without a null check, so it relies on this having run.
		initPopWindow();
	}

	/**
	 * 注册广播事件
	 */
	private void setupBroadcastReceiver() {
		exitBroadcastReceiver = new ExitBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ExitBroadcastReceiver.ACTION_EXIT_ACTIVITY);
		registerReceiver(exitBroadcastReceiver, intentFilter);
	}
	
	/**
	 * 条形码点击事件处理
	 */
	private void setupBarCodeClickEvent() {
		barcode_text.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View view) {
				// Once the orientation changes, onConfigurationChanged shows the barcode full
				// screen in landscape.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		barcodeImg.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View view) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
	}
	
	/**
	 * 如果没有交易码、则申请
	 * */
	private void checkApplyCode() {
		// Number of unused payment codes held locally. Zero leads to a blocking application for
		// codes; any other count starts the refresh timer straight away.
		int avail = QRPaymentManager.getInstance().getAvailUserPayCode(mContext);
		if (avail == 0) {
			code_img_layout.setVisibility(View.GONE);
			receive_pay_text.setVisibility(View.GONE);
			m_pDialog.show();
			// The logged-in user's record is read from preferences, and its ACCCODE identifies the
			// account the codes are issued for.
			UserInfo pUser = (UserInfo)SharedPreferencesUtil.getCLS1("login", "UserInfo");
			UserPayCodeCreateReq pReq = new UserPayCodeCreateReq();
			pReq.setAcodeId(pUser.getACCCODE());
			QRPaymentManager.getInstance().applyUserPayCode(mContext, pReq, new AsyncCallBack() {
				@Override
				public void onCompleted(boolean result, Object rsp) {
					// The dialog is hidden rather than dismissed, so a retry can show it again;
					// onDestroy dismisses it.
					m_pDialog.hide();
					if(result){
						initUpdateCodeTimer();
					}else{
						// The message is chosen in order. No network gives net_error, and a
						// missing or empty response code gives lable_qrcode2. Otherwise the code
						// is mapped through getErrorCode, and the message stays empty if that
						// mapping is empty.
						String logMsg = "";
						RspnInfo rspn = ((UserPayCodeCreateRsp)rsp).getRspnInfo();
						if(!InternetUtil.isNetWorking(QRPaymentActivity.this)){
							logMsg = QRPaymentActivity.this.getString(R.string.net_error);
						}else if (rspn == null || TextUtils.isEmpty(rspn.getCode())) {
							logMsg = QRPaymentActivity.this.getString(R.string.lable_qrcode2);
						}else {
							String msg = rspn.getCode();
							msg = SharedPreferencesUtil.getErrorCode(msg);
							if(!TextUtils.isEmpty(msg)){
								logMsg = msg;	
							}
						}
						// Cancel closes the screen. Retry runs checkApplyCode again, which
						// re-reads the available count before applying.
						DialogInterface.OnClickListener exitListenter = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IPhoneDialogUtil.dismissDialog();
								finish();
							}
						};
						DialogInterface.OnClickListener nextListenter = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IPhoneDialogUtil.dismissDialog();
								checkApplyCode();
							}
						};
						IPhoneDialogUtil.showDialog(mContext, getString(R.string.lable_qrcode3),logMsg, exitListenter, nextListenter, getString(R.string.cancel), getString(R.string.retry));
					}
				}
			});	
		} else {
			initUpdateCodeTimer();
		}
	}
	
	private void initUpdateCodeTimer() {
		// Cancels any running timer first, so a retry or a repeated resume does not leave two
		// timers refreshing at once.
		if (mTimer != null && mTimerTask != null){
			 mTimer.cancel();
			 mTimer = null;
			 mTimerTask.cancel();
			 mTimerTask = null;
		}
		//每隔1分钟更新一次二维码
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				synchUpdateCodeImg();
			}
		};
		// A delay of 0 draws the first code immediately, then repeats every 60000 ms (one minute).
		mTimer.schedule(mTimerTask, 0, 60000);
	}

	private void makeBarAndQrCode(){
		// Showing the image area also restores the receive-pay link; both are hidden while a
		// code is being applied for.
		if (code_img_layout.getVisibility() == View.GONE){
			code_img_layout.setVisibility(View.VISIBLE);
			receive_pay_text.setVisibility(View.VISIBLE);
		}
		try {
			int screenHeight = ViewUtils.getScreenHeight(mContext);
			int screenWidth = ViewUtils.getScreenWidth(mContext);

			// Sizes are fractions of the screen. On a 1080x1920 portrait screen the barcode is
			// 1026x288 and the QR code is 486 px square.
			int barWidth = (int) (screenWidth * 0.95);
			int barHeight = (int) (screenHeight * 0.15);
			
			Bitmap contentBarCode = QRCodeUtil.creatBarcode(mContext, contentQRCode, barWidth, barHeight, false);
			barcodeImg.setImageBitmap(contentBarCode);
			ViewGroup.LayoutParams layoutParams = barcodeImg.getLayoutParams();
			
			// The ImageView is sized to the bitmap's dimensions, so the barcode is displayed at
			// exactly the size it was generated.
			layoutParams.height = barHeight;
			layoutParams.width = barWidth;
			barcodeImg.setLayoutParams(layoutParams);

			int qrWidth = (int) (screenWidth * 0.45);
			Bitmap contentQRImg = QRCodeUtil.createQRCode(contentQRCode, qrWidth);
			qrcodeImg.setImageBitmap(contentQRImg);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	private void synchUpdateCodeImg() {
		// TimerTask.run executes on the timer's own thread; posting to the handler moves all view
		// and dialog work onto the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// When offline, no new codes are applied for. If none remain, the images are
				// hidden and a retry or cancel dialog is offered. Any stored code is still
				// displayed, and the method then returns.
				if (!InternetUtil.isNetWorking(QRPaymentActivity.this)) {
					int avail = QRPaymentManager.getInstance().getAvailUserPayCode(mContext);
					if (avail == 0) {
						code_img_layout.setVisibility(View.GONE);
						String logMsg = getString(R.string.lable_qrcode1);
						DialogInterface.OnClickListener exitListenter = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IPhoneDialogUtil.dismissDialog();
								finish();
							}
						};
						DialogInterface.OnClickListener nextListenter = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IPhoneDialogUtil.dismissDialog();
								checkApplyCode();
							}
						};
						IPhoneDialogUtil.showDialog(mContext, getString(R.string.lable_qrcode3), logMsg, exitListenter, nextListenter, getString(R.string.cancel), getString(R.string.retry));
					}
					String code = QRPaymentManager.getInstance().getUserPayCode(mContext);
					if (code != null && !code.equals("")) {
						contentQRCode = code;
						updateCodeImg();
					}
					return;
				}

				String code = QRPaymentManager.getInstance().getUserPayCode(mContext);
				if (code != null && !code.equals("")) {
					contentQRCode = code;
					updateCodeImg();
				}

				// Codes are replenished once five or fewer remain, in the background and without
				// the progress dialog. On success the new codes are only logged, because the next
				// tick reads them.
				int avail = QRPaymentManager.getInstance().getAvailUserPayCode(mContext);
				if (avail <= 5) {
					UserInfo pUser = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
					UserPayCodeCreateReq pReq = new UserPayCodeCreateReq();
					pReq.setAcodeId(pUser.getACCCODE());
					QRPaymentManager.getInstance().applyUserPayCode(mContext, pReq, new AsyncCallBack() {
						@Override
						public void onCompleted(boolean result, Object rsp) {
							if (result) {
								Log.i(TAG, "付款码申请成功");
							} else {
								// A failed top-up hides the image area and offers retry or cancel.
								// The offline message here is lable_qrcode1, not net_error as in
								// checkApplyCode.
								code_img_layout.setVisibility(View.GONE);
								String logMsg = "";
								RspnInfo rspn = ((UserPayCodeCreateRsp) rsp).getRspnInfo();
								if (!InternetUtil.isNetWorking(QRPaymentActivity.this)) {
									logMsg = QRPaymentActivity.this.getString(R.string.lable_qrcode1);
								} else if (rspn == null || TextUtils.isEmpty(rspn.getCode())) {
									logMsg = QRPaymentActivity.this.getString(R.string.lable_qrcode2);
								} else {
									String msg = rspn.getCode();
									msg = SharedPreferencesUtil.getErrorCode(msg);
									if (!TextUtils.isEmpty(msg)) {
										logMsg = msg;
									}
								}
								DialogInterface.OnClickListener exitListenter = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										IPhoneDialogUtil.dismissDialog();
										finish();
									}
								};
								DialogInterface.OnClickListener nextListenter = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										IPhoneDialogUtil.dismissDialog();
										checkApplyCode();
									}
								};
								IPhoneDialogUtil.showDialog(mContext, getString(R.string.lable_qrcode3), logMsg, exitListenter, nextListenter, getString(R.string.cancel), getString(R.string.retry));
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Without a network the screen shows a toast and closes, so a code is never shown from
		// resume while offline.
		if (!InternetUtil.isNetWorking(this)) {
			ToastUtil.showToast(this, QRPaymentActivity.this.getResources().getString(R.string.net_error));
			finish();
			return;
		}
		// Runs on every resume because onPause cancels the timer; this restarts it, or applies for
		// codes first if none are left.
		checkApplyCode();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only mTimer is checked, because initUpdateCodeTimer always sets mTimerTask together with
		// it.
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * While the popup is open, only the image it displays is redrawn; otherwise the inline barcode
	 * and QR code are regenerated.
	 */
	private void updateCodeImg(){
		if(fullImageWindow != null && fullImageWindow.isShowing()){
			if(isShowQR){
				fullShowQrImg();
			}else{
				fullShowBarImg();
			}
		}else{
			makeBarAndQrCode();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setupBroadcastReceiver, made once in onCreate.
		unregisterReceiver(exitBroadcastReceiver);
		// The progress dialog and full-screen window are dismissed so they do not outlive their activity window.
		m_pDialog.dismiss();
		fullImageWindow.dismiss();
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Barcode taps are not handled here; they use the multi-click listeners set in
		// setupBarCodeClickEvent.
		switch (view.getId()) {
		case R.id.qrcode_img:
			fullShowQrImg();
			break;
		case R.id.receive_pay:
			intent = new Intent(this, QRCollectMoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.header_white_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void fullShowBarImg() {
		winTextView.setVisibility(View.VISIBLE);
		getString(R.string.lable_sacn_code_notice);
		winTextView.setText(getString(R.string.lable_sacn_code_notice));
		
		int screenHeight = ViewUtils.getScreenHeight(mContext);
		int screenWidth = ViewUtils.getScreenWidth(mContext);

		// The full-screen barcode is 75% of the screen width and 45% of its height. A 1920x1080
		// landscape screen gives 1440x486.
		int barWidth = (int) (screenWidth * 0.75);
		int barHeight = (int) (screenHeight * 0.45);
		
		Bitmap contentBarCode = QRCodeUtil.creatBarcode(mContext, contentQRCode, barWidth, barHeight, true);
		winImgView.setImageBitmap(contentBarCode);
		isShowQR = false;
		// The popup is anchored to the activity's view with id ll and centred, filling the screen.
		fullImageWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.CENTER, 0, 0);
	}
	
	private void fullShowQrImg() {
		winTextView.setVisibility(View.GONE);
		int screenWidth = ViewUtils.getScreenWidth(mContext);
		// The full-screen QR code is 75% of the screen width. On a 1080 px wide screen that is 810
		// px square.
		int qrWidth = (int) (screenWidth * 0.75);
		try {
			Bitmap contentQRImg = QRCodeUtil.createQRCode(contentQRCode, qrWidth);
			winImgView.setImageBitmap(contentQRImg);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		isShowQR = true;
		fullImageWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Builds the full-screen popup once, with a white background that covers the activity. A tap
	 * anywhere on it requests portrait and closes it; onBackPressed does the same.
	 */
	@SuppressLint("InflateParams")
	private void initPopWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_image_full, null);
		winTextView = (TextView) contentView.findViewById(R.id.code_text);
		winTextView.setTextColor(Color.parseColor("#e0483e"));
		winImgView = (ImageView) contentView.findViewById(R.id.code_img);
		fullImageWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		fullImageWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		contentView.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View view) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				fullImageWindow.dismiss();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape means the barcode was tapped, so it is shown full screen. Portrait, including
		// the return after the popup closes, redraws the inline images at portrait sizes.
		boolean isLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandScape){
			fullShowBarImg();
		} else {
			makeBarAndQrCode();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the full-screen popup and restores portrait; only a second press
		// leaves the screen.
		if(fullImageWindow != null && fullImageWindow.isShowing()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    fullImageWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}
	
	
	/**
	 * 退出广播器
	 */
	public class ExitBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Any broadcast with this action finishes the activity through mContext, which onCreate
		 * sets to the activity itself.
		 */
		public static final String ACTION_EXIT_ACTIVITY = "com.seltarix.icm.nczyxy.actin.ACTION_EXIT_ACTIVITY";

		@Override
		public void onReceive(Context context, Intent intent) {
			((Activity) mContext).finish();
		}
	}
}
