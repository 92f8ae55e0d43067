/*
 * Changes a card's consumption password along one of two paths picked from the CardInfo in the
 * launching intent. An online card (CARDTYPE "1") sends the form straight to the server's change
 * call. Any other card first has its old password verified by the server. It is then reached over
 * NFC, a Bluetooth terminal, a BLE bracelet or HCE, has its serial matched against CardInfo, gets
 * a server-encrypted random and the new password written to it, and only then is the server told.
 * Two Handlers and several callbacks hand control between these steps, sharing the progress
 * dialog, readCard and the scanned address.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.icm.blelib.comm.LAwatch.BLEReadCardOperatorImpl;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.CommonInfoReq;
import com.seltarix.icm.nczyxy.bean.DeviceInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.req.CardChangePwdReq;
import com.seltarix.icm.nczyxy.entity.req.CardVerReq;
import com.seltarix.icm.nczyxy.entity.req.EncryptRandomReq;
import com.seltarix.icm.nczyxy.entity.resp.CardVerRsp;
import com.seltarix.icm.nczyxy.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.nczyxy.entity.resp.UpdateNickNameRsp;
import com.seltarix.icm.nczyxy.nfc.NFCBaseActivity;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.ExitApplication;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.NFCUtils;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CardChangePwdActivity extends NFCBaseActivity implements View.OnClickListener {

	private ImageView btn_back; //返回按钮
	private EditText orgn_pwd;
	private EditText new_pwd;
	private EditText check_pwd;
	private Button finish_submit;
	private ICMProgressDialog m_pDialog;
	private static final String TAG = "CardChangePwdActivity";
	public static final String SELECT_AID_RETURN_NULL = "选择aid指令返回为空";
	public static final String SELECT_AID_EXCEPTION = "选择aid异常";
	public static final String POWER_ON_FAIL = "选择应用失败,上电失败！";
	/**
	 * Set in onCreate from CARDMEDIA; it is left null for an online card or for a media value
	 * other than the three handled there.
	 */
	private ReadCardOperator readCard; //读卡接口
	/**
	 * True only when CARDTYPE is "1". In onClick it decides whether the old password is verified
	 * and the card written before the change request; in checkChgResult it decides whether the
	 * card library is disconnected on failure.
	 */
	private boolean isOnlineCard; //线上卡标示
	private CardInfo cardInfo;
	private String cardType;
	/**
	 * Set once the NFC prompt is shown after a successful verify; NFChandler ignores card-detected
	 * messages (1000) until then, so a card tapped before verification does not start the write.
	 */
	private boolean nfcDialogShown = false;
	
	private BluetoothAdapter mBluetoothAdapter; //蓝牙适配器
	
	/**
	 * Bluetooth terminal address, taken from the default saved device or from
	 * DeviceChooseActivity's result.
	 */
	private String deviceAddress; //选定的设备的物理地址
	
	/**
	 * Address of the BLE device last examined by scanBLECallback. The connect thread uses it,
	 * getRandom stores it against org id plus serial, and the scan timer compares it with
	 * takeAddress.
	 */
	private String address;
	private Context mContext;
	
	/**
	 * Saved terminal list, parsed in the terminal dialog from the "DEVICE" default preference.
	 */
	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
	/**
	 * timer and timerTask limit a bracelet scan to ten seconds when a previously stored address
	 * exists; stopTimer clears both.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Bracelet address stored earlier for this org id plus upper-cased card serial; when it is
	 * empty, any scanned device is accepted.
	 */
	private String takeAddress;
	/**
	 * The reader prompt currently shown, kept so onDestroy can dismiss it.
	 */
	private Dialog readerDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_consum_pwd);
		// The translucent status flag and tint are applied only from API 19, matching
		// setTranslucentStatus's target.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
		}
		
		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.header_white_title);
		title.setText(getString(R.string.lable_password_modify));
		m_pDialog = new ICMProgressDialog(this, getString(R.string.progress_dialog_verify));
		initView();
		mContext = CardChangePwdActivity.this;
		Intent it = getIntent();
		// The intent must carry a CardInfo under "cardInfo" with a non-null CARDTYPE, and a
		// non-null CARDMEDIA for a non-online card, because both are read directly here.
		cardInfo = (CardInfo) it.getSerializableExtra("cardInfo");
		cardType = cardInfo.getCARDTYPE();
		if (!cardType.equals("1")) {
			String cardmedia = cardInfo.getCARDMEDIA();
			if (cardmedia.equals("大卡")) {
				// Only the NFC card installs NFChandler, which forwards the card-detected event to
				// mHandler.
				readCard = new ReadCardOperatorImpl(mContext);
				initReaderCardHandler();
				isOnlineCard = false;
			} else if (cardmedia.equals("手环")) {
				readCard = new BLEReadCardOperatorImpl(mContext);
				isOnlineCard = false;
			} else if (cardmedia.equals("云卡")) {
				readCard = new ReadHceCardOperatorImpl(mContext);
				isOnlineCard = false;
			}
		} else {
			isOnlineCard = true;
		}
	}
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears just the translucent-status bit, leaving the other window flags as they
		// were.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_pDialog != null) {
			m_pDialog.dismiss();
		}
		// Cancels a pending bracelet scan timeout so it cannot toast or call finish after the
		// activity is gone.
		stopTimer();
		if (readerDialog != null) {
			readerDialog.dismiss();
		}
		String cardmedia = cardInfo.getCARDMEDIA();
		// When the media is 手环, online or not, the BLE scan is stopped and the operator released.
		// An offline 大卡 card instead disconnects mIcmLib, and anything else does nothing here.
		if (isOnlineCard || !"大卡".equals(cardmedia)) {
			if ("手环".equals(cardmedia)) {
				BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
				BLEwatchOperatorImpl.getInstance(mContext).release();
			}
		} else {
			HBApplication.mIcmLib.disConnect();
		}
	}
	
	protected void initView() {
		orgn_pwd = (EditText) findViewById(R.id.orgn_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		check_pwd = (EditText) findViewById(R.id.check_pwd);
		finish_submit = (Button) findViewById(R.id.finish_submit);
		finish_submit.setOnClickListener(this);
		orgn_pwd.setTypeface(Typeface.DEFAULT);
		new_pwd.setTypeface(Typeface.DEFAULT);
		check_pwd.setTypeface(Typeface.DEFAULT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_white_btn_back:
			finish();
			break;
		case R.id.finish_submit: 
			//获取原密码
			String orgn_pwd_str = orgn_pwd.getText().toString().trim();
			//获取新密码
			String new_pwd_str = new_pwd.getText().toString().trim();
			//获取确认密码
			String check_pwd_str = check_pwd.getText().toString().trim();
			
			EditText focusView = null;		
			// Checks run in order and stop at the first failure, focusing that field. The old
			// password must be present, the new one present and exactly six characters, and the
			// confirmation present and equal to it.
			if (TextUtils.isEmpty(orgn_pwd_str)) {
				ToastUtil.showToast(this, R.string.error_empty_orgPwd, 0);
				focusView = orgn_pwd;
				focusView.requestFocus();
				return;
			}
			// Passwords go to the server Base64 encoded without line breaks; for example "123456"
			// becomes "MTIzNDU2".
			String orgPwd = Base64.encodeToString(orgn_pwd_str.getBytes(), Base64.NO_WRAP);
			if (TextUtils.isEmpty(new_pwd_str)) {
				ToastUtil.showToast(this, R.string.error_empty_newPwd, 0);
				focusView = new_pwd;
				focusView.requestFocus();
				return;
			}
			
			// Length is counted after trim, so a new password typed as "12345 " with a trailing
			// space counts as five characters and is rejected.
			if (6 != new_pwd_str.length()){
				ToastUtil.showToast(this, R.string.error_empty_newPwd1, 0);
				focusView = new_pwd;
				focusView.requestFocus();
				return;
			}
			
			if (TextUtils.isEmpty(check_pwd_str)) {
				ToastUtil.showToast(this, R.string.error_empty_checkPwd, 0);
				focusView = check_pwd;
				focusView.requestFocus();
				return;
			}

			if (new_pwd_str.equals(check_pwd_str)) {
			} else {
				ToastUtil.showToast(this, R.string.error_empty_not_equal_pwd, 0);
				focusView = check_pwd;
				focusView.requestFocus();
				return;
			}
			// The dialog stays up across the asynchronous verify or change request; its callbacks
			// hide it.
			hideSoftInput(new View[] { orgn_pwd, new_pwd, check_pwd });
			m_pDialog.show();
			// Offline cards verify the old password with allowinit "0" before the card is touched;
			// their change request is built later in sendRandomforEncrypt.
			if (!isOnlineCard) {
				//需要先校验密码
				String allowinit = "0";
				String card_pwd = orgn_pwd.getText().toString().trim();
				String consumePwd = Base64.encodeToString(card_pwd.getBytes(), Base64.NO_WRAP);
				verifyPassword(consumePwd, allowinit);
			} else {
				//修改密码
				CardChangePwdReq reqParam = new CardChangePwdReq();
				// The online path identifies the account by the application's account id, whereas
				// the offline path uses the card number.
				String cardno = HBApplication.getAccId();
				String cardtype = cardInfo.getACCTTYPE();
				String orgid = HBApplication.getOrgId();
				String old_pwd = orgPwd;
				String new_pwd = Base64.encodeToString(new_pwd_str.getBytes(), Base64.NO_WRAP);
				reqParam.setACCTVALUE(cardno);
				reqParam.setACCTTYPE(cardtype);
				reqParam.setORGID(orgid);
				reqParam.setOLDPWD(old_pwd);
				reqParam.setNEWPWD(new_pwd);
				chgCardPwd(reqParam);
			}
	    
			break;
		default:
			break;
		}		
	}

	private void stopTimer() {
		LogUtil.e("wz", "销毁timer");
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Posts the change request as JSON to the configured update_consumePwd_url and judges success
	 * in checkChgResult from RETCODE. A transport failure disconnects the card library for
	 * non-online cards and closes the screen without a result page.
	 */
	public void chgCardPwd(CardChangePwdReq reqParam) {
		String reqJson = new Gson().toJson(reqParam);
		String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(CardChangePwdActivity.this, "update_consumePwd_url");
		AsyncHttpHelper.getInstance().post(CardChangePwdActivity.this, url, reqJson, new HttpCallBack<UpdateNickNameRsp>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, UpdateNickNameRsp rsp) {
				new Gson();
				m_pDialog.hide();
				checkChgResult(rsp);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, UpdateNickNameRsp rsp) {
				super.onFailure(statusCode, headers, throwable, errorResponse, rsp);
				m_pDialog.hide();
				if (!cardType.equals("1")) {
					HBApplication.mIcmLib.disConnect();
				}
				finish();
			}
		});
	}

	/**
	 * There are three outcomes. "AAAAAAA" opens the success result page and finishes. Any other
	 * non-empty code toasts its mapped message from SharedPreferencesUtil, or nothing if unmapped,
	 * and keeps the screen open. An empty code opens the failure result page. Offline cards
	 * disconnect the card library in both failure branches.
	 */
	private void checkChgResult(UpdateNickNameRsp rsp) {
		String retCode = rsp.getRETCODE();
		if ("AAAAAAA".equals(retCode)) {
			if (isOnlineCard) {
				m_pDialog.hide();
				startActivity(OperationResultActivity.getIntent(this, getString(R.string.lable_password_modify), true, getString(R.string.string_15)));
				finish();
			} else {
				m_pDialog.hide();
				startActivity(OperationResultActivity.getIntent(this, getString(R.string.lable_password_modify), true, getString(R.string.string_15)));
				finish();
				return;
			}
		} else if (!TextUtils.isEmpty(retCode)) {
			m_pDialog.hide();
			if (!isOnlineCard) {
				HBApplication.mIcmLib.disConnect();
			}
			String errorCode = SharedPreferencesUtil.getErrorCode(retCode);
			if (!TextUtils.isEmpty(errorCode)) {
				ToastUtil.showToast(this, errorCode, 0);
			}
		} else {
			m_pDialog.hide();
			if (!isOnlineCard) {
				HBApplication.mIcmLib.disConnect();
			}
			startActivity(OperationResultActivity.getIntent(this, getString(R.string.lable_password_modify), false, getString(R.string.string_16)));
			finish();
		}
	}
	
	public void hideSoftInput(View[] views) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i = 0; i < views.length; i++)
			imm.hideSoftInputFromWindow(views[i].getWindowToken(), 0);
	}
	

	/**
	 * Reached on the main thread through mHandler message 1 or onActivityResult. It reads the
	 * card's serial for the org's offline AID and sends message 48 if either serial is empty or
	 * the two differ ignoring case; stored "0A1B" and read "0a1b" pass. On a match it saves the
	 * current BLE address under org id plus the read serial, then sends the card's random for
	 * encryption.
	 */
	public void getRandom() {
		String aid = HBApplication.getOrgOfflineAID();
		LogUtil.e("xg", "AID :" + aid);
		//连接成功后，发起第一步请求随机数
		m_pDialog.setTitle(R.string.updating_password);
		String cardMedia = cardInfo.getCARDMEDIA();
		if (cardMedia.equals("手环")) {
			// A bracelet needs its APDU channel opened before its serial and random can be read.
			BLEwatchOperatorImpl.getInstance(CardChangePwdActivity.this).connectApdu();
		}
		String serialNo = cardInfo.getCARDSERIALNO();
		String serialNo_read = readCard.getCardSerialNo(aid);
		if (TextUtils.isEmpty(serialNo) || TextUtils.isEmpty(serialNo_read)) {
			mHandler.sendEmptyMessage(48);
		} else if (!serialNo.equalsIgnoreCase(serialNo_read)) {// 卡片信息不匹配
			mHandler.sendEmptyMessage(48);
		} else {
			String orgid = HBApplication.getOrgId();
			//通过机构号加上卡号保存对应卡片和对应地址
			SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, orgid+serialNo_read, address);
			
			String randomNumber = readCard.getRandomNumber(aid);
			sendRandomforEncrypt(randomNumber, cardInfo.getCARDSERIALNO(), cardInfo.getCARDNO(), cardInfo.getACCTOLTYPE());
		}
	}

	/**
	 * EmptyCircleOperator fills the request from the card random, serial and number. The request
	 * is wrapped in a CommonInfoReq addressed to "getEnRandom" and posted to deposit_url. Response
	 * code "B0000" yields the encrypted random used to write the new password onto the card; any
	 * other code shows the failure result page.
	 */
	public void sendRandomforEncrypt(String random, String cardId, String cardNo, String cardOlType) {
		EncryptRandomReq encryptRandomReq = new EncryptRandomReq();
		encryptRandomReq = new EmptyCircleOperator(mContext).getEnRandomJson(encryptRandomReq, random, cardId, cardNo);
		CommonInfoReq commonInfoReq = new CommonInfoReq();
		commonInfoReq.setParams(encryptRandomReq);
		commonInfoReq.setUrl("getEnRandom");
		String reqJson = new Gson().toJson(commonInfoReq); 
		String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url");
		AsyncHttpHelper.getInstance().post(mContext, url, reqJson, new HttpCallBack<EncryptRandomRsp>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, EncryptRandomRsp rsp) {
				String code = rsp.getRspnInfo().getCode();
				LogUtil.e("xg", "加密随机数相应码code :" + code);
				if (code.equals("B0000")) {
					String enRandom = rsp.getEnCardRandom();
					LogUtil.e("xg", "加密随机数enRandom :" + enRandom);
					//获取密码
					String pwd = new_pwd.getText().toString().trim();
					// The card write takes the plain new password and the server's encrypted
					// random; the card library is disconnected right afterwards, whatever the
					// outcome.
					Boolean bbret = readCard.writeCardPwd(enRandom, pwd);
					LogUtil.e("xg", "写卡片密码返回bRet :" + bbret);
					HBApplication.mIcmLib.disConnect();
					// Only after the card accepts the new password is the server asked to record
					// it, keyed by card number, with both passwords Base64 encoded.
					if (bbret) {
						//获取原密码
						String orgn_pwd_str = orgn_pwd.getText().toString().trim();
						CardChangePwdReq reqParam = new CardChangePwdReq();
						String cardno = cardInfo.getCARDNO();
						String cardtype = cardInfo.getACCTTYPE();
						String orgid = HBApplication.getOrgId();
						String old_pwd = Base64.encodeToString(orgn_pwd_str.getBytes(), Base64.NO_WRAP);
						String new_pwd = Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
						reqParam.setACCTVALUE(cardno);
						reqParam.setACCTTYPE(cardtype);
						reqParam.setORGID(orgid);
						reqParam.setOLDPWD(old_pwd);
						reqParam.setNEWPWD(new_pwd);
						chgCardPwd(reqParam);
					} else {
						if (m_pDialog != null && m_pDialog.isShowing()) {
							m_pDialog.hide();
						}
						startActivity(OperationResultActivity.getIntent(CardChangePwdActivity.this, getString(R.string.lable_password_modify), false, getString(R.string.string_16)));
						finish();
					}
					
				} else {
					if (m_pDialog != null && m_pDialog.isShowing()) {
						m_pDialog.hide();
					}
					startActivity(OperationResultActivity.getIntent(CardChangePwdActivity.this, getString(R.string.lable_password_modify), false, getString(R.string.string_16)));
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (m_pDialog != null && m_pDialog.isShowing()) {
					m_pDialog.hide();
				}
				finish();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private void initReaderCardHandler() {
		// Messages are dropped once the activity is finishing. 1000 starts the password write only
		// if the NFC prompt was shown after verification, 1002 reports a failed NFC connection and
		// closes the screen, and 1001 does nothing.
		NFChandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isFinishing()) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1000:
						if (!nfcDialogShown) {
							return;
						}
						mHandler.sendEmptyMessage(1);
						break;
					case 1001:
						break;
					case 1002:
						ToastUtil.showToast(mContext, "NFC连接失败", 0);
						finish();
						break;
					default:
						break;
					}
				}
			}
		};
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// The connect call runs on a new thread that prepares and loops its own Looper.
				// The result callback hands the outcome to connectCallback, then quits that looper
				// so the thread ends.
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						final Looper looper = Looper.myLooper();
						BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
						BLEwatchOperatorImpl.getInstance(mContext).connect(mContext, 262144, 10, address, new connectCallback() {
							@Override
							public void onResult(int errorCode, String errorMsg) {
								super.onResult(errorCode, errorMsg);
								looper.quitSafely();
							}
						});
						Looper.loop();//进入loop中的循环，查看消息队列
					}
				}.start();

				break;
			case 1:
				// The dialog may have been hidden or replaced after verification, so it is shown
				// again with the updating title before the card is read.
				if (!m_pDialog.isShowing()) {
					m_pDialog.setTitle(R.string.updating_password);
					m_pDialog.show();
				}
				getRandom();
				break;
			case 48:// 卡片信息错误
				if (m_pDialog != null) {
					m_pDialog.hide(); 
				}
				ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片,", 0);
				finish();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Lets the user pick a Bluetooth terminal; the address comes back in onActivityResult under
	 * request code 128.
	 */
	public void getBtAddress() {
		// 弹出蓝牙搜索界面，让客户选择具体的终端设备，然后得到蓝牙终端的物理地址
		Intent intent = new Intent(this, DeviceChooseActivity.class);
		this.startActivityForResult(intent, 128);		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
		switch (requestCode) {
		case 128:
			// Result code 1 marks a chosen device; any other code leaves the flow stopped with the
			// progress dialog still showing.
			if (resultCode == 1) {
				// Get the device address
				Bundle bundle = data.getExtras();
				deviceAddress = bundle.getString(HBApplication.EXTRA_DEVICE_ADDRESS);
				LogUtil.d(TAG, "=== strDevAddress " + deviceAddress);
				ToastUtil.showToast(mContext, "连接成功", 0);
				// 连接成功后，发起第一步请求随机数
				getRandom();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the verify request from the card number, customer name, Base64 old password and
	 * allowinit; onClick passes "0".
	 */
	private void verifyPassword(String pwd, String allowinit) {
		String cardno = cardInfo.getCARDNO();
		String accname = cardInfo.getCUSTOMERNAME();
		CardVerReq reqParam = new CardVerReq();
		reqParam.setACCNAME(accname);
		reqParam.setCARDNO(cardno);
		reqParam.setCONSUMEPWD(pwd);
		reqParam.setALLOWINIT(allowinit);
		verifyCard(reqParam);	
	}
	
	/**
	 * Posts to cardV_url; a transport failure only hides the dialog, leaving the form open for
	 * another try.
	 */
	public void verifyCard(CardVerReq reqParam) {
		Gson gson = new Gson();
		String reqJson = gson.toJson(reqParam);
		String url = HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "cardV_url");
		AsyncHttpHelper.getInstance().post(mContext, url, reqJson, new HttpCallBack<CardVerRsp>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, CardVerRsp rsp) {
				checkVerifyResult(rsp);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, CardVerRsp rsp) {
				super.onFailure(statusCode, headers, throwable, errorResponse, rsp);
				m_pDialog.hide();
			}
		});
	}
	
	/**
	 * On "AAAAAAA" the card is reached by media. 大卡 uses the Bluetooth terminal when the phone has
	 * no NFC, the NFC prompt when NFC is on, and otherwise asks the user to turn NFC on. 手环 shows
	 * the bracelet prompt, and 云卡 starts reading at once. CAM0101 and CAM0102 show the
	 * old-password error, CAM0103 the default-password message, other codes their mapped message,
	 * and an empty code its own message.
	 */
	private void checkVerifyResult(CardVerRsp rsp) {
		String retCode = rsp.getRETCODE();
		LogUtil.e("qc", "验密返回码code :" + retCode);
		if (!TextUtils.isEmpty(retCode)) {
			if (retCode.equals("AAAAAAA")) {
				m_pDialog.dismiss();
				// The busy dialog is replaced by a fresh untitled one; later steps set its title
				// before showing it.
				m_pDialog = new ICMProgressDialog(this);
				String cardMedia = cardInfo.getCARDMEDIA();
				if (cardMedia.equals("大卡")) {
					if (!NFCUtils.isNFCSupported(this)) {
						showTerminalDialog();
					} else if (NFCUtils.isNFCOpen(this)) {
						showNFCdialog();
						nfcDialogShown = true;
					} else {
						// With NFC off, the dialog has already been dismissed and the screen stays
						// open.
						ToastUtil.showToast(mContext, "NFC没有开启，请开启本机NFC", 0);
					}
				} else if (cardMedia.equals("手环")) {
					showBraceletDialog();
				} else if (cardMedia.equals("云卡")) {
					mHandler.sendEmptyMessage(1);
				}
			} else if (retCode.equals("CAM0101") || retCode.equals("CAM0102")) {
				m_pDialog.hide();
				ToastUtil.showToast(mContext, R.string.error_card_old_pwd, 0);
			} else if (retCode.equals("CAM0103")) {
				m_pDialog.hide();
				ToastUtil.showToast(mContext, R.string.reg_fail_default_card_pwd, 0);
			} else {
				m_pDialog.hide();
				String errorCode = SharedPreferencesUtil.getErrorCode(retCode);
				if (!TextUtils.isEmpty(errorCode)) {
					ToastUtil.showToast(mContext, errorCode, 0);
				}
			}
		} else {
			m_pDialog.hide();
			ToastUtil.showToast(mContext, R.string.null_card_pwd, 0);
		}
	}
	
	@SuppressLint("InflateParams")
	private void showTerminalDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_card_reader, null);
		tvTip = (TextView) dialogView.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) dialogView.findViewById(R.id.iv_card_reader_tip);
		TextView title = (TextView) dialogView.findViewById(R.id.header_white_title);
		title.setText(getString(R.string.string_18));
		ImageView finish = (ImageView) dialogView.findViewById(R.id.header_white_btn_back);
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTip.setImageResource(R.drawable.img_terminal_reader);
		tvTip.setText(R.string.open_terminal_tip);
		Button startBtn = (Button) dialogView.findViewById(R.id.btn_card_ready);
		startBtn.setVisibility(View.VISIBLE);
		final Dialog builderDialog = new Dialog(this, R.style.dialog);
		readerDialog = builderDialog;
		builderDialog.setContentView(dialogView);
		builderDialog.show();
		builderDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		startBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
				m_pDialog.show();
				// The "DEVICE" default preference holds a JSON list of saved terminals, and the
				// first one flagged ISDEFAULT supplies the address. The connect result arrives in
				// connectCallback. If no entry is flagged, deviceAddress keeps its previous value.
				// With nothing saved, the user picks a device instead.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CardChangePwdActivity.this);
				String device_content = sp.getString("DEVICE", "");
				Gson gson = new Gson();
				if ((device_content != null) && (!"".equals(device_content))) {
					deviceList = gson.fromJson(device_content, new TypeToken<LinkedList<DeviceInfo>>() {
					}.getType());
					for (int i = 0; i < deviceList.size(); i++) {
						DeviceInfo device = deviceList.get(i);
						if (device.isISDEFAULT()) {
							deviceAddress = device.getADDRESS();
							break;
						}
					}
					LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);
					m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
					HBApplication.mIcmLib.connect(mContext, 262144, 10, deviceAddress, new connectCallback());
				} else {
					getBtAddress();
				}
			}
		});
	}
	
	/**
	 * Receives the scanned BLE devices and overwrites address with each device examined. The first
	 * device equal to takeAddress, or the first of all when takeAddress is empty, sends message 11
	 * to connect. If none matches, address is left at the last device, which the scan timer then
	 * rejects.
	 */
	IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {
		@Override
		public void onSuccess(List<BluetoothDevice> mLeDevices) {
			Log.e("wz", "找到蓝牙设备");
			for (BluetoothDevice device : mLeDevices) {
				address = device.getAddress();
				Log.e("wz", "address :" + address);
				if (address.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
					Message msg = new Message();
					msg.what = 11;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}

		// Scan failures are not handled here; when a timer was set, it still ends the wait.
		@Override
		public void onFailure(int errorCode, String errorMsg) {

		}
	};
	
	@SuppressLint("InflateParams")
	private void showBraceletDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.activity_card_reader, null);
		tvTip = (TextView) dialogView.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) dialogView.findViewById(R.id.iv_card_reader_tip);
		TextView title = (TextView) dialogView.findViewById(R.id.header_white_title);
		title.setText(getString(R.string.string_18));
		ImageView finish = (ImageView) dialogView.findViewById(R.id.header_white_btn_back);
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTip.setImageResource(R.drawable.img_card_reader_hand);
		tvTip.setText(R.string.open_bracelet_tip);
		Button startBtn = (Button) dialogView.findViewById(R.id.btn_card_ready);
		startBtn.setText(R.string.start_connect_bracelet);
		startBtn.setVisibility(View.VISIBLE);
		final Dialog builderDialog = new Dialog(this, R.style.dialog);
		readerDialog = builderDialog;
		builderDialog.setContentView(dialogView);
		builderDialog.show();
		builderDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		startBtn.setOnClickListener(new OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);
				m_pDialog.show();

				
				String orgid = HBApplication.getOrgId();
				// The lookup key is org id plus the upper-cased serial; org "01" with serial
				// "ab12" gives "01AB12".
				String card_serial = cardInfo.getCARDSERIALNO().toUpperCase();
				takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, orgid+card_serial);
				
				LogUtil.e("wz", "takeAddress :" + takeAddress);
				
				
				BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
				
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Scanning needs an enabled adapter; without one the user is asked to turn
				// Bluetooth on and the screen closes.
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
					BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext, cardInfo);

					// The timeout is set only for a known address; with none, the first scanned
					// device is taken and no time limit applies.
					if (!TextUtils.isEmpty(takeAddress)) {
						timer = new Timer();
						timerTask = new TimerTask() {
							@Override
							public void run() {
								stopTimer();

								if (TextUtils.isEmpty(address) || !address.equals(takeAddress)) {
									BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (m_pDialog != null && m_pDialog.isShowing()) {
												m_pDialog.hide();
											}
											ToastUtil.showToast(mContext, R.string.bracelet_connect_failure, 0);
										}
									});

									finish();
								}
							}
						};

						timer.schedule(timerTask, 10000);
					}

				} else {
					ToastUtil.showToast(CardChangePwdActivity.this, "蓝牙没有开启，请开启本机蓝牙", 0);
					finish();
				}
			}
		});
	}
	
	
	/**
	 * Connect result shared by the terminal connect and the BLE connect thread. Code 0 sends
	 * message 1 to start reading the card. Any other code hides the dialog, asks the user to check
	 * the terminal and closes the screen.
	 */
	public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {
		@Override
		public void onResult(int errorCode, String errorMsg) {
			LogUtil.e(TAG, "=== connectCallback errorCode :" + errorCode);
			switch (errorCode) {
			case 0:
				ToastUtil.showToast(mContext, "连接成功", 0);
				// 连接成功后，发起第一步请求随机数
				mHandler.sendEmptyMessage(1);
				break;
			default:
				m_pDialog.hide();
				ToastUtil.showToast(mContext, "连接失败，请确认支付终端开机并重试", 0);
				finish();
				break;
			}
		}
	}
	
}
