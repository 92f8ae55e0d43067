/*
 * Runs one card top-up screen, choosing between a server-only top-up and a multi-step card load
 * that uses a card reader and a deposit server. The card-load path is a chain of messages on
 * offlineLoadProcHandler. Card data is read on a worker thread, an order is created, a control
 * number is written to the card, the load is initialised, a server-issued value is written back,
 * and a result notification reports the outcome. Each step posts the next message code, and a
 * failure either jumps to a rollback step or opens OperationResultActivity and finishes. Fields
 * such as loadNo, cardBalance, cardSerialNo, consumetimes and deposittimes are filled by earlier
 * steps and read by later ones, so the steps must run in this order.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.control.SystemBarTintManager;
import com.seltarix.icm.nczyxy.entity.req.ECLOADTradeReq;
import com.seltarix.icm.nczyxy.entity.req.EncryptRandomReq;
import com.seltarix.icm.nczyxy.entity.req.PayResult;
import com.seltarix.icm.nczyxy.entity.req.QueryECLOADReq;
import com.seltarix.icm.nczyxy.entity.req.RechargeInfoReq;
import com.seltarix.icm.nczyxy.entity.req.WriteCardReq;
import com.seltarix.icm.nczyxy.entity.resp.ECLOADTradeResp;
import com.seltarix.icm.nczyxy.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.nczyxy.entity.resp.QueryECLOADResp;
import com.seltarix.icm.nczyxy.entity.resp.WriteCardResp;
import com.seltarix.icm.nczyxy.nfc.NFCBaseActivity;
import com.seltarix.icm.nczyxy.nfc.NfcDataConstant;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.EnumDeviceType;
import com.seltarix.icm.nczyxy.util.ExitApplication;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.PhoneInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 充值的脚本级虚圈业务处理
 */
@SuppressLint({"DefaultLocale", "HandlerLeak"})
public class RechargeActivity extends NFCBaseActivity implements NfcDataConstant {
	// Log tag used by the terminal connection and device-selection logging.
	String TAG = "RechargeActivity";
	// Bracelet address stored earlier under this organisation and card serial. When it is empty,
	// the scan accepts the first device reported and no timeout timer is started.
	private String takeAddress;
	private BluetoothAdapter mBluetoothAdapter;
	// Address of the bracelet accepted by scanBLECallback. The timeout task compares it with
	// takeAddress to decide whether the attempt failed, and readCardInfo stores it for the next
	// attempt.
	private String address;
	private String appId;
	// timer and timerTask hold the single 10 second bracelet-scan timeout; stopTimer cancels and
	// clears both.
	private Timer timer;
	private TimerTask timerTask;
	// Concrete reader chosen in onCreate from the card media; every card command below goes
	// through it, so it must be set before message -1 is handled.
	private ReadCardOperator readCard;// 读卡对象
	private Context mContext;
	private EmptyCircleOperator eco;
	private CardInfo cardInfo;
	// Password from the intent, forwarded unchanged into the order JSON built in readCardInfo.
	private String passw = "";
	// Payment channel from the "flag" extra. requestLoad stops after order creation for "1" and
	// "4", and message 100 picks its text from it.
	private String payChannel;
	private ImageView header_white_btn_back;
	private TextView header_white_title;
	private TextView text;  //提示语
	private ImageView imageType; //标示图片

	private Map<String,String> resultunifiedorder;
	private PayResult payResult;
	private String loadAmt;   //充值金额
	// "1" selects the server-only top-up and routes the payment broadcast to message 200; "0" and
	// "2" select the card-load path.
	private String cardtype;
	private String aID;    //虚拟圈存的aid
	// Balance read from the card in readCardInfo, in fen. loadConfirm reports it plus loadAmt
	// after a successful write, or unchanged after a rollback.
	private int cardBalance = 0;    //卡原余额
	private String cardSerialNo;  //卡的序列号
	private String cardMedia;    //卡类型
	private String cardNo;   //卡号
	// Set only by a B0000 createOrder response in requestLoad; getMac2 and loadConfirm both send
	// it, so they depend on that step having succeeded.
	private String loadNo;    //充值请求返回的订单号
	// consumetimes and deposittimes are read in readCardInfo and again in loadConfirm, except that
	// for bracelets loadConfirm advances deposittimes locally instead.
	private String consumetimes = null;    //消费次数
	private String deposittimes = null;   //存款次数
	private UserInfo userInfo = null;
	private String deviceAddress;
	// Saved terminals, parsed from the JSON kept under "DEVICE" in the default preferences.
	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
	private ICMProgressDialog m_pDialog; // 加载框
	// 查询支付结果的次数
	private int queryPaypalRetryTimes = 0;

	// 广播接收者
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Turns a payment result broadcast into a handler message: WeChatFlag "0" becomes arg1
			// 1 and anything else -1. cardtype "1" sends it to message 200; other types send it to
			// message 1, where success resumes the card load with getEncRnd(true, false).
			Bundle bundle = intent.getExtras();
			// 关闭加载框
			if (m_pDialog != null && m_pDialog.isShowing()) {
				m_pDialog.hide();
			}
			String weChatFlag = bundle.getString("WeChatFlag");
			Message msg = new Message();
			if (cardtype.equals("1")) {
				msg.what = 200;
				if (weChatFlag.equals("0")) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = -1;
				}
			} else {
				msg.what = 1;
				if (weChatFlag.equals("0")) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = -1;
				}
			}

			offlineLoadProcHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 应用运行时,保持屏幕高亮
		setContentView(R.layout.activity_recharge);

		// The translucent status bar and its tint are applied only from API 19, the level that
		// FLAG_TRANSLUCENT_STATUS needs.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
		}
		// Logged-in user from the "login" preferences; onlineEcloadTrade reads its account id from
		// it.
		userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		mContext = RechargeActivity.this;
		header_white_title = (TextView) findViewById(R.id.header_white_title);
		header_white_title.setText(getResources().getString(R.string.lable_card_charge));
		text = (TextView) findViewById(R.id.text_prompt);
		imageType = (ImageView) findViewById(R.id.image_type_recharge);
		header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		Button btn_card_ready = (Button) findViewById(R.id.btn_card_ready);
		header_white_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		eco = new EmptyCircleOperator(mContext);
		// This AID is the application argument of every readCard call in the load chain.
		aID =HBApplication.getOrgOfflineAID();//虚拟圈存的平台aid
		LogUtil.d("qc", "aID :" + aID);
		Intent intent = getIntent();
		payChannel = intent.getStringExtra("flag");
		LogUtil.d("qc", "flag :" + payChannel);
		cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
		String money = intent.getStringExtra("money");
		DecimalFormat    df   = new   DecimalFormat("0");
		// Converts yuan to fen: money "12.50" gives 1250.0, and DecimalFormat("0") prints "1250".
		// A float error such as 1249.9999 is rounded to the nearest whole fen.
		loadAmt =  df.format(Float.valueOf(money)*100);//充值的金额,单位为分
		// cardtype and password arrive as serializable extras and are cast to String.
		cardtype = (String) intent.getSerializableExtra("cardtype");
		passw = (String) intent.getSerializableExtra("password");
		cardNo = cardInfo.getCARDNO();
		cardMedia = cardInfo.getCARDMEDIA();//卡类型
		m_pDialog = new ICMProgressDialog(this, getText(R.string.loading)
				.toString());
		// cardtype "1" hides the reader prompts and starts the server-only top-up at once, with
		// the loading dialog open until sendOnlineEcloadTrade answers.
		if (cardtype.equals("1")) {
			imageType.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			btn_card_ready.setVisibility(View.GONE);
			text.setText("");
			imageType.setImageResource(R.drawable.img_card_reader_tips);
			m_pDialog.show();
			onlineEcloadTrade();
		} else if (cardtype.equals("2") || cardtype.equals("0")) {
			// The branch follows the card media string in cardInfo. A value matching none of the
			// three leaves the screen with no reader and nothing started.
			if (cardMedia.equals("大卡")) {// 大卡充值
				readCard = new ReadCardOperatorImpl(mContext);
				//判断终端的状态
				EnumDeviceType deviceType = getSupportDeviceType();
				switch (deviceType) {
				case isNFC:
					initReaderCardHandler();
					text.setText(R.string.swipe_card_tip);
					imageType.setImageResource(R.drawable.img_card_reader_tips);
					break;
				case isDevice:
					text.setText(R.string.open_terminal_tip);
					imageType.setImageResource(R.drawable.img_terminal_reader);
					btn_card_ready.setVisibility(View.VISIBLE);
					btn_card_ready.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// With no saved terminal list, the user picks a terminal first and
							// onActivityResult continues the flow; otherwise the saved default is
							// connected directly.
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RechargeActivity.this);
							String deviceLast = pref.getString("DEVICE","");
							Gson gson = new Gson();
							if(deviceLast == null || "".equals(deviceLast)){
								//先选择终端 
								getBtAddress();
							}else{
								//先找终端的地址
								Type type = new TypeToken<LinkedList<DeviceInfo>>(){}.getType();  
								deviceList =  gson.fromJson(deviceLast,  type);
								int deviceCount = deviceList.size();
								// The first entry marked default wins. If none is marked,
								// deviceAddress keeps whatever value it already had.
								for (int i = 0;i < deviceCount;i++) {
									DeviceInfo deviceInfo = deviceList.get(i);
									if (deviceInfo.isISDEFAULT()) {
										deviceAddress = deviceInfo.getADDRESS();
										break;
									}
								}
								LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);
								m_pDialog.setTitle(R.string.connecting_bluetooth_terminal);//连接中
								if (!m_pDialog.isShowing()) {
									m_pDialog.show();
								}
								// On a zero error code connectCallback posts -1, which starts
								// readCardInfo.
								HBApplication.mIcmLib.connect(mContext, 262144, 10, deviceAddress, new connectCallback());
								
							}
						}
					});
					break;
				case isNotNFCDevice:
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, "充值", false, "当前设备不支持NFC，请启用支付终端，并使用支付终端连接卡片"));
					break;
				default:
					break;
				}
			}	else if (cardMedia.equals("手环")) {
				// In the 手环 branch, each button press initialises the watch operator, looks up the
				// stored address and scans; matches come back through scanBLECallback.
				text.setText(R.string.open_bracelet_tip);
				imageType.setImageResource(R.drawable.img_card_reader_hand);
				btn_card_ready.setText(R.string.start_connect_bracelet);
				btn_card_ready.setVisibility(View.VISIBLE);
				btn_card_ready.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						m_pDialog.setTitle(R.string.connecting_bracelet_card);
						if (!m_pDialog.isShowing()) {
							m_pDialog.show();
						}
						BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
						String orgId = HBApplication.getOrgId();      
						String cardSerialNo_CARD = cardInfo.getCARDSERIALNO().toUpperCase();
						// The lookup key is the organisation id followed by the upper-cased card
						// serial from cardInfo.
						takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME,orgId+cardSerialNo_CARD);
						LogUtil.e("wz", "takeAddress :" + takeAddress);
						readCard = new BLEReadCardOperatorImpl(mContext);
						mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
							// 扫描Ble
							BLEwatchOperatorImpl.getInstance(mContext).scanBLE(
									scanBLECallback, mContext,cardInfo);
							// The 10 second timeout runs only when an address was stored;
							// scanBLECallback then accepts only that exact address.
							if (!TextUtils.isEmpty(takeAddress)) {
								LogUtil.e("wz", "计时器开始计时");
								timer = new Timer();
								timerTask = new TimerTask() {
									@Override
									public void run() {
										// The task runs on the Timer thread. Message 104 hides the
										// dialog on the handler's thread, and the failure screen
										// is started through runOnUiThread.
										stopTimer();
										// A matching address means message 11 has already moved on
										// to connecting, so the timeout then does nothing.
										if (TextUtils.isEmpty(address)
												|| !address.equals(takeAddress)) {
											BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
											offlineLoadProcHandler.sendEmptyMessage(104);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													startActivity(OperationResultActivity.getIntent(
															RechargeActivity.this, "充值",
															false, "手环连接失败，请重试"));
												}
											});
											finish();
										}
									}
								};
								timer.schedule(timerTask,10 * 1000);
							}
						} else {
							// A missing or disabled Bluetooth adapter ends the attempt before any
							// scan starts.
							startActivity(OperationResultActivity.getIntent(
									RechargeActivity.this, "充值", false,
									"充值失败，蓝牙未开启。请开启蓝牙后重试"));
							stopTimer();
							finish();
						}
					}
				});
			} else if(cardMedia.equals("云卡")){//如果是虚拟卡
				text.setText(R.string.loading);
				imageType.setImageResource(R.drawable.img_card_reader_tips);
				// For 云卡 there is nothing to connect, so reading starts at once through message -1
				// with the HCE reader.
				readCard = new ReadHceCardOperatorImpl(mContext);
				offlineLoadProcHandler.sendEmptyMessage(-1);	
			}
		}
		// The receiver is registered for every card type, matching the unconditional
		// unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter("wechat.broadcast.action");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit, keeping the other window flags, then
		// reapplies the attributes.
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
	// Cancels and clears both fields, so repeated calls do nothing extra and a later bracelet
	// attempt creates fresh ones.
	private void stopTimer(){
		LogUtil.d("wz", "销毁timer");
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the connection that matches the card media: the terminal connection for 大卡, and
		// scanning plus the watch operator for 手环.
		super.onDestroy();
		stopTimer();
		String cardMedia = cardInfo.getCARDMEDIA();// 如果是大卡、或手环
		if (cardMedia.equals("大卡")) {
			HBApplication.mIcmLib.disConnect();
		} else if (cardMedia.equals("手环")) {
			BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
			BLEwatchOperatorImpl.getInstance(mContext).release();
		}

		if (null != m_pDialog) {
			m_pDialog.dismiss();
		}
		unregisterReceiver(broadcastReceiver);
	}

	// Reads a random number from the card and asks the server to encrypt it. isCreateQC picks the
	// follow-up: true posts 2, which writes the result as a control number; false posts 6, which
	// rolls that control number back. isContinueLoad becomes arg1 of message 6, where 1 means a
	// result notification is still sent. A null random skips the request and posts the same
	// message without obj.
	private void getEncRnd(boolean isCreateQC, boolean isContinueLoad) {
		EncryptRandomReq generateJsonTemp = new EncryptRandomReq();
		// Bracelets get the APDU channel opened before each group of card commands; readCardInfo,
		// initQC and loadConfirm do the same.
		if (cardMedia.equals("手环")) {
			BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
		}
		String rand = readCard.getRandomNumber(aID);
		if (rand == null) {
			if (isCreateQC) { //创建充值虚圈
				offlineLoadProcHandler.sendEmptyMessage(2);
			} else { //联机充值
				Message msg = new Message();
				msg.what = 6;
				if (isContinueLoad) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = -1;
				}
				offlineLoadProcHandler.sendMessage(msg);
			}
			return;
		}
		// The request combines the card random with cardSerialNo read in readCardInfo and cardNo
		// from the intent.
		EncryptRandomReq generateJson = eco.getEnRandomJson(generateJsonTemp,
				rand, cardSerialNo, cardNo);
		CommonInfoReq infoReq = new CommonInfoReq();
		infoReq.setParams(generateJson);
		infoReq.setUrl("getEnRandom");
		String strJson = new Gson().toJson(infoReq);

		requestEncRnd(strJson, isCreateQC, isContinueLoad);
	}
	private void requestEncRnd(String strJson, final boolean isCreateQC, final boolean isContinueLoad) {
		// Every failure, whether a non-B0000 code or a transport error, posts the same message as
		// success but without obj. Message 2 then ends with error16, and message 6 skips the
		// rollback.
		AsyncHttpHelper.getInstance().post(
				mContext,
				HBApplication.REQURL  + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				strJson, new HttpCallBack<EncryptRandomRsp>() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							EncryptRandomRsp result) {
						if (!result.getRspnInfo().getCode().equals("B0000")) {
							if (isCreateQC) {
								offlineLoadProcHandler.sendEmptyMessage(2);
							} else {
								Message msg = new Message();
								msg.what = 6;
								if (isContinueLoad) {
									msg.arg1 = 1;
								} else {
									msg.arg1 = -1;
								}
								offlineLoadProcHandler.sendMessage(msg);
							}
							return;
						}
						String card_randomTemp = result.getEnCardRandom();
						LogUtil.d("qc", "后台返回的加密随机数enCardRandom" + card_randomTemp);
						Message msg = new Message();
						if (isCreateQC) {//创建充值虚圈
							msg.what = 2;
						} else {//联机充值
							msg.what = 6;//回退充值控制序号
						}
						msg.obj = card_randomTemp;
						if (isContinueLoad) {
							msg.arg1 = 1;
						} else {
							msg.arg1 = -1;
						}
						offlineLoadProcHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						if (isCreateQC) {
							offlineLoadProcHandler.sendEmptyMessage(2);
						} else {
							Message msg = new Message();
							msg.what = 6;
							if (isContinueLoad) {
								msg.arg1 = 1;
							} else {
								msg.arg1 = -1;
							}
							offlineLoadProcHandler.sendMessage(msg);
						}
					}
				});
	}

	// Builds the server-only top-up request from the logged-in account id and the amount in fen,
	// with loadFlag "0". The JSON is built from rechargeInfoReq alone.
	private void onlineEcloadTrade() {
		ECLOADTradeReq ecloadTrade = new ECLOADTradeReq();
		
		String balance = cardInfo.getCARDBALANCE();
		String cardtype = cardInfo.getCARDTYPE();
		String orgId = HBApplication.getOrgId();
		String accId = HBApplication.getAccId();
		String cardbankaccount = cardInfo.getCARDBANKACCOUNT();
		String customername = cardInfo.getCUSTOMERNAME();
		LogUtil.e("qc", "证件人姓名customername :" + customername);
		String certno = cardInfo.getCERTNO();
		LogUtil.e("qc", "证件号码certno ：" + certno);
		
		PhoneInfo phoneInfo = new PhoneInfo(mContext);
		String phoneNo = userInfo.getACCCODE();
		String author = HBApplication.getOrgName();
		RechargeInfoReq rechargeInfoReq = new RechargeInfoReq();
		rechargeInfoReq.setCustId(userInfo.getACCID());
		rechargeInfoReq.setLoadFlag("0");
		rechargeInfoReq.setTranAmt(loadAmt);
		
		String strJson = new Gson().toJson(rechargeInfoReq);
		sendOnlineEcloadTrade(strJson);
	}

	private void sendOnlineEcloadTrade(String strJson) {
		// Success needs RETCODE "AAAAAAA" and resCode "0"; a different resCode shows error8. Any
		// other RETCODE shows a toast taken from the stored error codes when one exists, then
		// finishes without a result screen. Every path ends in finish().
		eco.getECLOADTradeMsg(strJson,
				new HttpCallBack<ECLOADTradeResp>() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							ECLOADTradeResp result) {
						if ("AAAAAAA".equals(result.getRETCODE())) {
							String resCode = result.getResCode();
							if (!"0".equals(resCode)) {
								if (m_pDialog != null && m_pDialog.isShowing()) {
									m_pDialog.hide();
								}
								startActivity(OperationResultActivity.getIntent(
										RechargeActivity.this, getResources()
												.getString(R.string.lable_card_charge), false,
										getResources().getString(
												R.string.string_readcard_error8)));
								finish();
								return;
							}
							String transNo = result.getTransNo();
							if (m_pDialog != null && m_pDialog.isShowing()) {
								m_pDialog.hide();
							}
							startActivity(OperationResultActivity.getIntent(
									RechargeActivity.this, getResources()
											.getString(R.string.lable_card_charge), true,
									getResources().getString(
											R.string.string_recharge_success))); //充值成功
						} else {
							String retCode = result.getRETCODE();
							if (!TextUtils.isEmpty(retCode)) {
								String errorDetail = SharedPreferencesUtil.getErrorCode(retCode);
								if (!TextUtils.isEmpty(errorDetail)) {
									ToastUtil.showToast(
											RechargeActivity.this,errorDetail);
								}
							}
							if (m_pDialog != null && m_pDialog.isShowing()) {
								m_pDialog.hide();
							}
						}
						finish();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						if (m_pDialog != null && m_pDialog.isShowing()) {
							m_pDialog.hide();
						}
						// 失败时直接弹框
						startActivity(OperationResultActivity.getIntent(
								RechargeActivity.this, getResources()
										.getString(R.string.lable_card_charge), false,
								getResources().getString(
										R.string.string_readcard_error8)));
						finish();
					}
				});
	}

	// 扫描手环的回调，地址匹配时连接手环
	IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {

		@Override
		public void onSuccess(List<BluetoothDevice> verifys) {
			// Devices other than the stored bracelet are passed over; the timer ends the wait.
			for (BluetoothDevice bluetoothDevice : verifys) {
				String devAddress = bluetoothDevice.getAddress();
				Log.e("wz", "address :" + devAddress);
				// With no stored address, the first reported device is accepted; message 11 then
				// stops scanning and connects to it.
				if (devAddress.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
					address = devAddress;
					Message msg = new Message();
					msg.what = 11;
					msg.obj = address;
					offlineLoadProcHandler.sendMessage(msg);
					break;
				}
			}
		}

		@Override
		public void onFailure(int arg0, String arg1) {

		}
	};

	// Central state machine of the card-load path. Built without a Looper argument, it binds to
	// the thread constructing the activity, so the card commands started from messages 1 to 6 run
	// on that thread.
	private Handler offlineLoadProcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Card data is read on a worker thread. The looper is quit before loop() is called, so
			// loop() returns at once and the thread ends right after readCardInfo.
			case -1:
				m_pDialog.setTitle(R.string.loading);
				m_pDialog.show();
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						readCardInfo();
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();

				break;
			// Result of readCardInfo: arg1 -1 means a card value could not be read; otherwise obj
			// holds the createOrder JSON for requestLoad.
			case 0:
				if (msg.arg1 == -1) {
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), false,
							getResources()
									.getString(
											R.string.string_readcard_error14)));
					finish();
				} else {
					String payInfo = (String) msg.obj;
					requestLoad(payInfo);
				}

				break;
			// Order outcome from requestLoad or the payment broadcast. arg1 0 opens supplementary
			// registration. -1 shows error7, prefixed by obj when present. 1 either finishes the
			// cardtype "1" flow or starts the control-number write through getEncRnd(true, false).
			case 1:

				if (msg.arg1 == 0) {//卡片无制卡信息
					ToastUtil.showToast(mContext, getResources().getString(R.string.string_readcard_error15), 0);
					Intent intent = new Intent(mContext, CardSupplementalRegisterActivity.class);
					intent.putExtra("cardInfo", cardInfo);
					intent.putExtra("isRecharge", "1");
					startActivity(intent);
					finish();
				}else if (msg.arg1 == -1) {
					if (msg.obj == null) {
						startActivity(OperationResultActivity.getIntent(
								RechargeActivity.this, getResources()
										.getString(R.string.lable_card_charge), false,
								getResources().getString(
										R.string.string_readcard_error7)));
					} else {
						startActivity(OperationResultActivity.getIntent(
								RechargeActivity.this, getResources()
										.getString(R.string.lable_card_charge), false,
								(String) msg.obj
										+ getResources()
												.getString(
														R.string.string_readcard_error7)));
					}
					finish();
				} else if (msg.arg1 == 1) {
					if (cardtype.equals("1")) {
						startActivity(OperationResultActivity.getIntent(
								RechargeActivity.this, getResources()
										.getString(R.string.lable_card_charge), true,
								getResources().getString(
										R.string.string_recharge_success)));
						finish();
					} else {
						getEncRnd(true, false);
					}
				}
				break;
			case 2: // 创建充值控制序号
				// A null obj means no encrypted random was obtained, and the flow ends with
				// error16. A successful write continues with initQC, which posts 3.
				String controlNo = (String) msg.obj;
				if (controlNo == null) {
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), false,
							getResources().getString(
									R.string.string_readcard_error16)));
					finish();
				} else {
					boolean isCreate = readCard.writeQCControlNo(controlNo); // 写入充值控制序号
					if (isCreate) {
						initQC();
					} else {
						startActivity(OperationResultActivity.getIntent(
								RechargeActivity.this, getResources()
										.getString(R.string.lable_card_charge), false,
								getResources().getString(
										R.string.string_readcard_error16)));
						finish();
					}
				}
				break;
			// Result of initQC: with init data, getMac2 asks the server for the load value.
			// Without it, the control number is rolled back through getEncRnd(false, false), and
			// that arg1 of -1 ends the flow with error17 and no notification.
			case 3:
				if (msg.obj == null) {
					getEncRnd(false, false);
				} else {
					ECLOADInitResultInfo qcInitRs = (ECLOADInitResultInfo) msg.obj;
					getMac2(qcInitRs);
				}

				break;
			// Result of getMac2: obj is the loadSp value to send to the card. Without it, the flow
			// rolls back and still notifies, through getEncRnd(false, true).
			case 4:
				if (msg.obj == null) {
					getEncRnd(false, true);
					return;
				}
				String writeCardReq = (String) msg.obj;
				String writeResultCMP = readCard.sendWriteCardReqResult(writeCardReq);
				if (writeResultCMP == null) {
					sendEmptyMessage(5);
					return;
				}
				// The reader reply ends in a four-character status. For a 12-character reply, the
				// last 4 become sw and the first 8 become command. Only "9000" passes the command
				// to message 5 as a written record.
				String sw = writeResultCMP.substring(writeResultCMP.length() - 4);
				String command = writeResultCMP.substring(0,writeResultCMP.length() - 4);
				if ("9000".equals(sw)) {
				    Message msg2 = new Message();
				    msg2.what = 5;
				    msg2.obj = command;
				    msg2.arg1 = 1;
					sendMessage(msg2);
				} else {
					sendEmptyMessage(5);
				}
				break;
			// A card record means the write succeeded, so loadConfirm reports type "0". Otherwise
			// the control number is rolled back and the outcome is still reported.
			case 5:
				if (msg.obj == null) {
					getEncRnd(false, true);
				} else {
					loadConfirm("0", (String)msg.obj);
				}
				break;
			case 6://回退充值控制序号
				String returnControlNo = null;
				boolean isReturn = false;
				// Without an encrypted random, isReturn stays false, so a continuing flow reports
				// type "2".
				if (msg.obj != null) {
					returnControlNo = (String) msg.obj;
					isReturn = readCard.rollbackQCControlNo(returnControlNo);
				}
				if (msg.arg1 == 1) {//继续充值
					if (isReturn) {//充值控制序号回退成功，第一类充值失败
						loadConfirm("1","0000");
					} else {//充值控制序号回退失败，第二类充值失败
						loadConfirm("2","0000");
					}
				} else {
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), false,
							getResources().getString(
									R.string.string_readcard_error17)));
					finish();
				}
				break;
			// Outcome of loadConfirm's notification. The screen is chosen by arg2, which carries
			// loadConfirm's isCreateQC: 0 gives success, 1 and 2 give error18.
			case 7:
				if (m_pDialog != null && m_pDialog.isShowing()) {
					m_pDialog.hide();
				}
				if (msg.arg2 == 0) {//充值成功    	
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), true,
							getResources().getString(
									R.string.string_recharge_success)));
					finish();
				} else if(msg.arg2 == 1) {//第一类异常
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), false,
							getResources().getString(
									R.string.string_readcard_error18)));
					finish();
				} else if(msg.arg2 == 2) {//第二类异常
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), false,
							getResources().getString(
									R.string.string_readcard_error18)));
					finish();
				}
				break;
			// Bracelet found: scanning stops and the connection runs on a short-lived worker
			// thread; connectCallback posts -1 on success.
			case 11:
				new Thread() {
					public void run() {
						Looper.prepare();
						BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
						BLEwatchOperatorImpl.getInstance(mContext).connect(
								mContext,262144, 10, address,
								new connectCallback());
						Looper.myLooper().quit();
						Looper.loop();
					}

				}.start();
				break;
			// Posted by readCardInfo when the serial read from the card is missing or differs from
			// cardInfo.
			case 48:
				startActivity(OperationResultActivity.getIntent(
						RechargeActivity.this, getResources()
								.getString(R.string.lable_card_charge), false,
								getResources().getString(
										R.string.string_readcard_error23)));
				finish();
				break;
			case 88://结束掉上一个进度条
				if (m_pDialog != null ) {
					m_pDialog.hide();
				}
				break;
			// getMac2 posts this with arg1 0 once the order is still reported as "1" after its
			// retries. That reaches the last branch, whose text depends on whether payChannel is
			// "1".
			case 100:
				if (m_pDialog != null) {
					m_pDialog.hide();
				}
				if (msg.arg1 == 1) {//充值成功
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), true,
							getResources().getString(
									R.string.string_recharge_success)));
					finish();
				} else if(msg.arg1 == -1) {//充值失败
					startActivity(OperationResultActivity.getIntent(RechargeActivity.this,
                            getResources().getString(R.string.lable_card_charge),
							false,getResources().
									getString(R.string.string_readcard_error19)));
					finish();
				} else {
					String str = payChannel.equals("1")?getResources().getString(R.string.string_readcard_error20):getResources().
							getString(R.string.string_readcard_error21);
					startActivity(OperationResultActivity.getIntent(RechargeActivity.this,
                            getResources().getString(R.string.lable_card_charge),
							false,str));
					finish();
				}
				break;
			// Posted by the bracelet timeout task to hide the dialog from the handler's thread.
			case 104:
				m_pDialog.hide();
				break;
			// Result of the payment broadcast for cardtype "1": arg1 1 shows success and -1 shows
			// error22.
			case 200:
				if (m_pDialog != null && m_pDialog.isShowing()) {
					m_pDialog.hide();
				}
				if (msg.arg1 == 1) {
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), true,
							getResources().getString(
									R.string.string_recharge_success)));
					finish();
				} else if(msg.arg1 == -1){
					startActivity(OperationResultActivity.getIntent(
							RechargeActivity.this, getResources()
									.getString(R.string.lable_card_charge), false,
							getResources().getString(
									R.string.string_readcard_error22)));
					finish();
				}
				break;
			default:
				break;
			}

		}
	};
	// Runs on the worker thread from message -1 and collects everything the order needs from the
	// card. It posts 0 with arg1 -1 on any missing value, or 1 with the order JSON.
	private void readCardInfo() {
		if (cardMedia.equals("手环")) {
			BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
		}
		String cardserialno = cardInfo.getCARDSERIALNO();
		String cardserialno2 = readCard.getCardSerialNo(aID);
		// The serial check comes first, so a different card stops the flow through message 48
		// before anything else is read.
		if (cardserialno2 == null || TextUtils.isEmpty(cardserialno) || 
				TextUtils.isEmpty(cardserialno2) || !cardserialno.equalsIgnoreCase(cardserialno2)) {
			offlineLoadProcHandler.sendEmptyMessage(48);
			return;
		}
		String orgId = HBApplication.getOrgId();
		// Stores the accepted bracelet address under the organisation id plus card serial, so the
		// next attempt scans for it. address is set only by scanBLECallback.
		SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, orgId+cardserialno2, address);
		String cqControlNumber = readCard.getCQControlNumber(aID);
		LogUtil.d("qc", "充值控制序号cqControlNumber :" + cqControlNumber);
		if (cqControlNumber == null) {
			LogUtil.e("qc", "充值控制序号controlNum :" + cqControlNumber);
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = -1;
			offlineLoadProcHandler.sendMessage(msg);
			return;
		}
		// The control number is read as hex and sent in decimal; "001A" becomes "26".
		String controlNum = Integer.valueOf(cqControlNumber, 16) + "";
		// cardSerialNo read here is the one getEncRnd sends with the card random.
		cardSerialNo = readCard.getCardSerialNo(aID);//获取卡序列号
		float blanceResult = readCard.getBlanceResult(aID);
		// A negative balance is treated as a read failure, the same as a missing control number.
		if (blanceResult < 0) {
			LogUtil.e("qc", "卡片余额 :" + blanceResult);
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = -1;
			offlineLoadProcHandler.sendMessage(msg);
			return;
		}
		consumetimes = readCard.getConsumetimes(aID);
		deposittimes = readCard.getDeposittimes(aID);
		if (cardSerialNo == null || consumetimes == null
				|| deposittimes == null) {
			LogUtil.e("qc", "累计充值次数deposittimes :" + deposittimes);
			LogUtil.e("qc", "累计消费次数consumetimes :" + consumetimes);
			LogUtil.e("qc", "卡序列号cardSerialNo :" + cardSerialNo);
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = -1;
			offlineLoadProcHandler.sendMessage(msg);
		} else {
			// Balance in yuan is rounded to fen; 12.34 becomes 1234.
			cardBalance = Math.round(blanceResult * 100); //卡余额单位为分。此处加*100
			String blance = String.valueOf(cardBalance);
			String trandate = SharedPreferencesUtil.getNowDateTime("yyyyMMddHHmmss");
			ECLOADTradeReq ecLd = new ECLOADTradeReq();
			
			String cardbankaccount = cardInfo.getCARDBANKACCOUNT();
			String customername = cardInfo.getCUSTOMERNAME();
			String certno = cardInfo.getCERTNO();
			PhoneInfo phoneInfo = new PhoneInfo(mContext);
			String orId = HBApplication.getUserInfo().getACCCODE();
			String useaddr = HBApplication.getOrgName();
			String ipAdrs = "192.168.1.16";
			
			// The deposit count is sent as deposittimes plus one; "5" becomes "6".
			ecLd = eco.getOfflineECLOADTradeJson(ecLd, loadAmt, blance,
					controlNum, cardbankaccount, cardNo, "0",
					consumetimes,
					String.valueOf(Integer.parseInt(deposittimes) + 1),
					customername, certno, passw,payChannel,
					trandate,ipAdrs, orId, useaddr);
			CommonInfoReq req = new CommonInfoReq();
			req.setParams(ecLd);
			req.setUrl("createOrder");
			String strJson = new Gson().toJson(req);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = strJson;
			msg.arg1 = 1;
			offlineLoadProcHandler.sendMessage(msg);
		}
	}
	/** 请求订单号 **/
	private void requestLoad(String strJson) {
		// On B0000, loadNo is kept for later steps. Channels "1" and "4" stop here and wait for a
		// later message, such as the one broadcastReceiver posts; other channels post 1 with arg1
		// 1.
		AsyncHttpHelper.getInstance().post(
				mContext,
				HBApplication.REQURL  + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				strJson, new HttpCallBack<ECLOADTradeResp>() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							ECLOADTradeResp result) {
						String responseCode = result.getRspnInfo().getCode();
						if (responseCode.equals("B0000")) {
							loadNo = result.getLoadNo();
							String payInfo = result.getPayInfo();
							LogUtil.e("qc", "支付信息payInfo :" + payInfo);
							if (payChannel.equals("1")) {
								return;
							} else if(payChannel.equals("4")){
								return;
							} else {
								Message msg = new Message();
								msg.arg1 = 1;
								msg.what = 1;
								offlineLoadProcHandler.sendMessage(msg);
							}
						} else {
							if ("B0018".equals(responseCode)) {
								startActivity(OperationResultActivity.getIntent(RechargeActivity.this,
                                        getResources().getString(R.string.lable_card_charge), false,
										getResources()
										.getString(
												R.string.string_readcard_error4)));
								finish();
								return;
							}
							// B0018 gets its own screen. Otherwise a result of "1" routes to
							// supplementary registration (arg1 0). Any other result maps known
							// codes to a message, and unknown codes leave obj null.
							String body = result.getResult();
							LogUtil.e("qc", "load request result :" + arg2);
							if (body == null || !body.equals("1")) {
								// 失败时直接弹框
								Message msg = new Message();
								msg.arg1 = -1;
								msg.what = 1;
								if (responseCode.equals("CMC0113")) {
									msg.obj = getResources().getString(
											R.string.string_readcard_error9);
								} else if (responseCode.equals("CMC0114")) {
									msg.obj = getResources()
											.getString(
													R.string.string_readcard_error10);
								} else if (responseCode.equals("CMC0104")) {
									msg.obj = getResources().getString(
											R.string.string_readcard_error11);
								} else if (responseCode.equals("B0106")) {
									msg.obj = getResources().getString(
											R.string.string_readcard_error12);
								} else if (responseCode.equals("CAM4601")) {
									msg.obj = getResources().getString(
											R.string.string_readcard_error13);
								}
								offlineLoadProcHandler.sendMessage(msg);
								return;
							} else {
								Message msg = new Message();
								msg.arg1 = 0;
								msg.what = 1;
								offlineLoadProcHandler.sendMessage(msg);
							}

						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
										  Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						Message msg = new Message();
						msg.arg1 = -1;
						msg.what = 1;
						offlineLoadProcHandler.sendMessage(msg);
						return;
					}

				});
	}
	// 圈存初始化，并读取卡片有效期
	private void initQC() {
		if (cardMedia.equals("手环")) {
			BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
		}
		
		// Validity and load initialisation both come from the card. If either is null, message 3
		// carries no obj and the flow rolls back.
		String validity = readCard.readCardValidity(aID);//读取虚拟卡的有效期       
		// The amount passed to the card is loadAmt in fen, the same value the order was created
		// with.
		ECLOADInitResultInfo anInitializeQcResult = readCard.getQCInitializeResult(aID, "01", loadAmt, "000000000001");
		if (anInitializeQcResult == null || validity == null) {
			offlineLoadProcHandler.sendEmptyMessage(3);
		} else {
			anInitializeQcResult.setValidity(validity);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = anInitializeQcResult;
			offlineLoadProcHandler.sendMessage(msg);
		}
	}
	//获取mac2
	private void getMac2(ECLOADInitResultInfo anInitializeQcResult) {
		// Queries the order (searchOrder) with the card's init data. A result of "1" is retried
		// after a one-second sleep: with the counter at 0, 1 and 2 it queries again, and the
		// fourth "1" (counter 3) posts 100. "2", a non-B0000 code, a missing loadSp or a transport
		// failure all post 4 without obj.
		final String cardno = cardInfo.getCARDNO();
		String cardserialno = cardInfo.getCARDSERIALNO();
		QueryECLOADReq ecloadTrade = new QueryECLOADReq();
		
		ecloadTrade = eco.getQueryECLOADJson(ecloadTrade, anInitializeQcResult,loadNo,loadAmt,cardno,cardserialno,"0");
		
		CommonInfoReq req = new CommonInfoReq();
		req.setParams(ecloadTrade);
		req.setUrl("searchOrder");
		String strJson = new Gson().toJson(req);
		
		AsyncHttpHelper.getInstance().post(
				mContext,
				HBApplication.REQURL  + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				strJson, new HttpCallBack<QueryECLOADResp>() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
										  QueryECLOADResp result) {
						String errorCode = result.getRspnInfo().getCode();// 获取后台返回的状态码
						LogUtil.e("qc", "充值脚本业务处理码code :" + errorCode);
						if (errorCode.equals("B0000")) {
							String payResult = result.getResult();
							LogUtil.d("qc", "支付结果result :" + payResult);
							if ("1".equals(payResult)) {
								if (queryPaypalRetryTimes >= 3) {
									Message msg = new Message();
									msg.what = 100;
									msg.arg1 = 0;
									offlineLoadProcHandler.sendMessage(msg);
									return;
								}
								if (queryPaypalRetryTimes < 3) {
									try {
										// The sleep blocks whichever thread runs this callback for
										// one second per retry.
										Thread.sleep(1000); //1s
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									queryPaypalRetryTimes++;
									getMac2(anInitializeQcResult);
									return;
								}
							} else if("2".equals(payResult)){
								offlineLoadProcHandler.sendEmptyMessage(4);
								return;
							}
							String payMac2 = result.getLoadSp();
							LogUtil.d("qc", "loadSp :" + payMac2);
							if (!TextUtils.isEmpty(payMac2)) {
								Message msg = new Message();
								msg.what = 4;
								msg.obj = payMac2;
								offlineLoadProcHandler.sendMessage(msg);
							} else {
								offlineLoadProcHandler.sendEmptyMessage(4);
							}
						} else {
							offlineLoadProcHandler.sendEmptyMessage(4);
						}	
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						offlineLoadProcHandler.sendEmptyMessage(4);
					}
				});
	}
	//充值写卡确认
	private void loadConfirm(final String isCreateQC, String cardRecord) {
		// Reports the card outcome to the server (resultNotify) with type isCreateQC: "0" written,
		// "1" rolled back, "2" rollback failed. The reported balance is cardBalance plus loadAmt
		// for "0", for example 1234 + 1250 = 2484, and cardBalance alone otherwise.
		if (cardMedia.equals("手环")) {
			BLEwatchOperatorImpl.getInstance(mContext).connectApdu();
			if ("0".equals(isCreateQC)) {
				deposittimes = String.valueOf(Integer.parseInt(deposittimes) + 1);
			}
		} else {
			// Other media re-read both counters from the card after the write; bracelets reuse the
			// readCardInfo values and advance deposittimes for a written load.
			consumetimes = readCard.getConsumetimes(aID);
			deposittimes = readCard.getDeposittimes(aID);
		}
		int blanceResult = cardBalance;
		if (isCreateQC.equals("0")) {
			blanceResult = cardBalance + Integer.parseInt(loadAmt);
		}
		LogUtil.e("qc", "blanceResult :" + blanceResult);
		String blance = String.valueOf(blanceResult);
		LogUtil.d("qc", "写卡接口余额balance1 :" + blanceResult);
		LogUtil.d("qc", "写卡接口余额valueOf :"+ blance);
		
		WriteCardReq writeCard = new WriteCardReq();
		writeCard = eco.getWriteCardJson(writeCard,loadNo,"0",cardRecord,isCreateQC,blance,consumetimes,deposittimes);
		
		CommonInfoReq req = new CommonInfoReq();
		req.setParams(writeCard);
		req.setUrl("resultNotify");
		String strJson = new Gson().toJson(req);
		
		// 将发送给服务器的json保存在本地
		SharedPreferences mShared = getSharedPreferences("LOAD_LIST", MODE_PRIVATE);
		final SharedPreferences.Editor editor = mShared.edit();
		editor.putString(HBApplication.getOrgId() + "_" + cardNo, strJson).apply();
		
		AsyncHttpHelper.getInstance().post(
				mContext,
				HBApplication.REQURL  + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				strJson, new HttpCallBack<WriteCardResp>() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							WriteCardResp result) {
						// A null raw body counts as failure. Every reply carries isCreateQC as
						// arg2, which message 7 uses to pick its screen.
						if (arg2 == null) {
							Message msg = new Message();
							msg.what = 7;
							msg.arg1 = -1;
							msg.arg2 = Integer.valueOf(isCreateQC);
							offlineLoadProcHandler.sendMessage(msg);
						} else {
							String responseCode = result.getRspnInfo().getCode();
							LogUtil.d("qc", "写卡结果通知响应码code :" + responseCode);
							if (responseCode.equals("B0000")) { // 成功
								Message msg = new Message();
								msg.what = 7;
								msg.arg1 = 1;
								msg.arg2 = Integer.valueOf(isCreateQC);
								offlineLoadProcHandler.sendMessage(msg);

								editor.remove(HBApplication.getOrgId()+ "_" + cardNo).apply(); // 删除成功数据文件
							} else {// 先不细分错误类型
								Message msg = new Message();
								msg.what = 7;
								msg.arg1 = -1;
								msg.arg2 = Integer.valueOf(isCreateQC);
								offlineLoadProcHandler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = -1;
						msg.arg2 = Integer.valueOf(isCreateQC);
						offlineLoadProcHandler.sendMessage(msg);
					}
				});
	}

	// Returns a fixed RSA sign-type parameter string.
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    // Shared by the terminal and bracelet connects: error code 0 starts card reading through -1,
    // and anything else shows a toast and finishes.
    public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

		@Override
		public void onResult(int errorCode,String msg) {
			LogUtil.d(TAG, "=== connectCallback errorCode :" + errorCode);
			if (errorCode == 0) {
				ToastUtil.showToast(mContext, getResources().getString(R.string.string_connect_success), 0);
				offlineLoadProcHandler.sendEmptyMessage(-1);
			} else {
				ToastUtil.showToast(mContext, getResources().getString(R.string.string_connect_fail), 0);
				finish();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void initReaderCardHandler() {
		// Handles NFC reader events through the inherited NFChandler: 1000 starts card reading,
		// 1001 is ignored, 1002 shows error14. Nothing is handled once the activity is finishing.
		NFChandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					return;
				}
				
				super.handleMessage(msg);
				switch (msg.what) {
				case 1000:
					offlineLoadProcHandler.sendEmptyMessage(-1);
					break;
				case 1001:
					break;
				case 1002:
					startActivity(OperationResultActivity.getIntent(RechargeActivity.this, 
							getResources().getString(R.string.lable_card_charge), false, getResources().getString(R.string.string_readcard_error14)));
					finish();
					break;
				default:
					break;
				}
				
			}
		};
	}
	// Opens DeviceChooseActivity with request code 128, which onActivityResult handles.
	public void getBtAddress() {//连接蓝牙
		Intent serverIntent = null;
		serverIntent = new Intent(this, DeviceChooseActivity.class);
		startActivityForResult(serverIntent, 128);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
		switch (requestCode) {
		// Only result code 1 is acted on. The chosen address is kept, and reading starts through
		// -1 with no connect call made here.
		case 128:
			// 从绑定蓝牙页面返回的数据
			if (resultCode == 1) {
				// Get the device MAC address
				 deviceAddress = data.getExtras().getString(HBApplication.EXTRA_DEVICE_ADDRESS);
				LogUtil.d(TAG, "=== strDevAddress " + deviceAddress);
				offlineLoadProcHandler.sendEmptyMessage(-1);
			}
			break;
		default:
			break;
		}
	}
}
