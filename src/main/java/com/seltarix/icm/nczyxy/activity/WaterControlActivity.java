/*
 * Runs one water-use session at a station and shows its payment result. On open without a payment
 * result, it queries the station named by the "STATIONNO" intent extra and shows the station's
 * name and price. The start and end panels then post start and stop requests and swap the visible
 * panels according to each reply. The flags startUse and stopUse track the session, and while
 * water is started but not stopped they block leaving the screen. A payment result can arrive as a
 * "paidResult" extra, read in onResume, or through the receiver registered in onCreate; either way
 * setSuccess turns the three label rows into a receipt.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.bean.WaterControlInfoReq;
import com.seltarix.icm.nczyxy.bean.WaterControlInfoRsp;
import com.seltarix.icm.nczyxy.qrpay.bean.WPOSPaidResult;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.view.MyDialog;

import cz.msebera.android.httpclient.Header;

public class WaterControlActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Station code taken from the intent and sent as the station field of every request.
	 */
	private String STATIONNO;// 用水码
	private UserInfo userInfo = null;
	/**
	 * Set when the start panel is tapped and cleared when the start request fails; startUse true
	 * with stopUse false means water is running, and back navigation is refused.
	 */
	private boolean startUse = false;// 开始用水
	/**
	 * Set when the end panel is tapped, cleared when the dialog is cancelled or the stop request
	 * fails, and forced true by setSuccess.
	 */
	private boolean stopUse = false;// 结束用水

	private RelativeLayout rl_waitting;
	private RelativeLayout rl_settle_pay;
	private LinearLayout ll_start_use, ll_end_use;
	private LinearLayout ll_use_success;
	private TextView tv_name1, tv_name2, tv_name3;
	private TextView tv_value1, tv_value2, tv_value3;
	private TextView tv_use, tv_stop;
	private ImageView image_waitting;
	private TextView tv_use_water_success;
	private MyDialog dialog;
	/**
	 * Static handle to the live activity; onDestroy clears it only if it still refers to this
	 * instance, so an older instance's teardown does not erase a newer one.
	 */
	public static WaterControlActivity instance;
	private WPOSPaidResult wPOSPaidResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_control);
		instance = this;
		initView();
		initClickListener();

		setupBroadcastReceiver();
	}

	public void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
		tvTitle.setText(getString(R.string.lable_water_manager));
		tv_name1 = (TextView) findViewById(R.id.tv_name1);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_value1 = (TextView) findViewById(R.id.tv_value1);
		tv_value2 = (TextView) findViewById(R.id.tv_value2);
		tv_use = (TextView) findViewById(R.id.tv_use);
		tv_stop = (TextView) findViewById(R.id.tv_stop);
		tv_name3 = (TextView) findViewById(R.id.tv_name3);
		tv_value3 = (TextView) findViewById(R.id.tv_value3);
		ll_start_use = (LinearLayout) findViewById(R.id.ll_start_use);
		ll_end_use = (LinearLayout) findViewById(R.id.ll_end_use);
		ll_use_success = (LinearLayout) findViewById(R.id.ll_use_success);
		tv_use_water_success = (TextView) findViewById(R.id.tv_use_water_success);
		rl_settle_pay = (RelativeLayout) findViewById(R.id.rl_settle_pay);
		image_waitting = (ImageView) findViewById(R.id.image_waitting);
		rl_waitting = (RelativeLayout) findViewById(R.id.rl_waitting);
		// With a payment result present the query is skipped and onResume renders the receipt
		// instead; userInfo is loaded before getWaterData because the request uses its account id.
		wPOSPaidResult = (WPOSPaidResult) getIntent().getExtras().getSerializable("paidResult");
		STATIONNO = getIntent().getStringExtra("STATIONNO");
		userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
		if (null == wPOSPaidResult) {
			getWaterData();
		}
	}

	private void initClickListener() {
		ll_start_use.setOnClickListener(this);
		ll_end_use.setOnClickListener(this);
		findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果当前是正在使用水,返回键显示需要结束用水的提示信息
				if (!stopUse && startUse) {
					ToastUtil.showToast(WaterControlActivity.this,  getString(R.string.lable_water_manager1), 0);
				} else {
					finish();
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_use:
			if (startUse) {
				ToastUtil.showToast(WaterControlActivity.this,  getString(R.string.lable_water_manager2), 0);
			} else {
				// 开始用水
				startUseWater();
			}
			// The flag is set after either branch, so a second tap shows the already-started
			// toast; the request's error paths clear it again, e.g. tap, request sent, flag true,
			// server rejects, flag false, start panel shown again.
			startUse = true;
			break;
		case R.id.ll_end_use:
			if (stopUse) {
				ToastUtil.showToast(WaterControlActivity.this, getString(R.string.lable_water_manager3), 0);
			} else {
				// 结束用水
				showDilog(WaterControlActivity.this,  getString(R.string.lable_water_manager4));
			}
			// Set as soon as the dialog opens; cancel and a failed stop request clear it, so it
			// stays true only after a confirmed, successful stop.
			stopUse = true;
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a modal confirm dialog that cannot be dismissed by back or an outside touch; confirm
	 * sends the stop request, and cancel reverts stopUse so the end panel can be tapped again.
	 */
	public void showDilog(Context context, String content) {
		View view = View.inflate(context, R.layout.dialog_layout1, null);
		Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button btn_confirm = (Button) view.findViewById(R.id.confirm_btn);

		TextView messageTv = (TextView) view.findViewById(R.id.message);
		btn_confirm.setText(getString(R.string.lable_confirm));
		btn_cancel.setText(getString(R.string.cancel));
		messageTv.setText(content);

		dialog = new MyDialog(context, 0, 0, view, R.style.dialogNew);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				stopUseWater();
			}

		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				stopUse = false;
			}
		});
		dialog.show();
	}

	// 更新当前Intent，onResume中从中读取支付结果
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			setIntent(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads from the current intent, which onNewIntent may have replaced, so a result
		// delivered to an existing instance is shown when it resumes.
		wPOSPaidResult = (WPOSPaidResult) getIntent().getExtras().getSerializable("paidResult");
		if (null != wPOSPaidResult) {
			setSuccess(wPOSPaidResult);
		}
	}

	// 查询用水机信息
	public void getWaterData() {
		// Posts the station code, organisation id and account id as JSON to the URL configured
		// under "QRPOSinf".
		Gson gson = new Gson();
		WaterControlInfoReq infoReq = new WaterControlInfoReq();
		infoReq.setSTATIONNO(STATIONNO);
		infoReq.setORGID(HBApplication.getOrgId());
		infoReq.setUSERID(userInfo.getACCID());
		String req = gson.toJson(infoReq);
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "QRPOSinf"), req,
				new HttpCallBack<WaterControlInfoRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, WaterControlInfoRsp response) {
						String errcode = response.getRETCODE();
						// "AAAAAAA" fills the name and the fee text (amount and unit formatted
						// into a string resource); the two named codes show their own toast and
						// close; any other code shows the raw response body and closes.
						if ("AAAAAAA".equals(errcode)) {
							String FEEAMT = response.getFEEAMT();
							String FEEUNIT = response.getFEEUNIT();
							String POSNAME = response.getPOSNAME();
							tv_value1.setText(POSNAME);
							tv_value2.setText(getString(R.string.lable_water_manager11,FEEAMT,FEEUNIT));
						} else if ("WPC0304".equals(errcode)) {
							ToastUtil.showToast(WaterControlActivity.this,  getString(R.string.lable_water_manager5),
									0);
							finish();
							
						} else if ("CMC0122".equals(errcode)) {
							ToastUtil.showToast(WaterControlActivity.this, getString(R.string.lable_water_manager6),
									0);
							finish();
						} else {
							ToastUtil.showToast(WaterControlActivity.this, responseString, 0);
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, WaterControlInfoRsp response) {
						// A network failure only reaches the base callback, so the screen stays
						// open without station details.
						super.onFailure(statusCode, headers, throwable, errorResponse, response);
					}
				});
	}

	/**
	 * 开始用水
	 */
	public void startUseWater() {
		Gson gson = new Gson();
		WaterControlInfoReq infoReq = new WaterControlInfoReq();
		// Start and stop requests set the station through setStationNo, send no organisation id,
		// and read replies through getResultCode and getResultMsg instead of getRETCODE.
		infoReq.setStationNo(STATIONNO);
		infoReq.setUSERID(userInfo.getACCID());
		String req = gson.toJson(infoReq);
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "QRPOSUseWater"), req,
				new HttpCallBack<WaterControlInfoRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, WaterControlInfoRsp response) {
						String RETCODE = response.getResultCode();
						String ERRMESG = response.getResultMsg();
						if ("AAAAAAA".equals(RETCODE)) {
							// Success hides the start panel and shows the end panel, so stopping
							// is the only next action.
							ll_start_use.setVisibility(View.GONE);
							ll_end_use.setVisibility(View.VISIBLE);
							ToastUtil.showToast(WaterControlActivity.this, getString(R.string.string_use_water), 0);
						} else {
							// Undoes the flag set in onClick so the user can try starting again.
							startUse = false;
							ll_start_use.setVisibility(View.VISIBLE);
							ll_end_use.setVisibility(View.GONE);
							// The "W0001" message maps to a localized toast; any other message is
							// shown as the server sent it.
							if (!TextUtils.isEmpty(ERRMESG) && "W0001".equals(ERRMESG)) {
								ToastUtil.showToast(WaterControlActivity.this, getString(R.string.lable_water_manager7),
										0);
							} else {
								ToastUtil.showToast(WaterControlActivity.this, response.getResultMsg(), 0);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, WaterControlInfoRsp response) {
						super.onFailure(statusCode, headers, throwable, errorResponse, response);
						// Cleared so a failed start does not leave a session that blocks the back
						// button.
						startUse = false;
					}

				});
	}

	/**
	 * 结束用水
	 */
	public void stopUseWater() {
		Gson gson = new Gson();
		WaterControlInfoReq infoReq = new WaterControlInfoReq();
		infoReq.setStationNo(STATIONNO);
		infoReq.setUSERID(userInfo.getACCID());
		String req = gson.toJson(infoReq);
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "QRPOSStopWater"), req,
				new HttpCallBack<WaterControlInfoRsp>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString, WaterControlInfoRsp response) {
						String errcode = response.getResultCode();
						if ("AAAAAAA".equals(errcode)) {
							// Success hides both action panels and shows the success panel;
							// stopUse stays true, so leaving is allowed.
							ll_start_use.setVisibility(View.GONE);
							ll_end_use.setVisibility(View.GONE);
							ll_use_success.setVisibility(View.VISIBLE);

						} else {
							// Reverted so the end panel can be tapped again after a rejected stop.
							stopUse = false;
							ToastUtil.showToast(WaterControlActivity.this,response.getResultMsg(), 0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse, WaterControlInfoRsp response) {
						super.onFailure(statusCode, headers, throwable, errorResponse, response);
						stopUse = false;
					}
				});
	}

	// 注销WPOS支付广播接收器

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in setupBroadcastReceiver during onCreate.
		unregisterReceiver(wPOSPayBroadcastReceiver);
		if (instance == this) {
			instance = null;
		}
	}

	private WPOSPayBroadcastReceiver wPOSPayBroadcastReceiver;

	/**
	 * Registers a receiver for ACTION_WPOS_PAYED for the lifetime of this activity.
	 */
	private void setupBroadcastReceiver() {
		wPOSPayBroadcastReceiver = new WPOSPayBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WPOSPayBroadcastReceiver.ACTION_WPOS_PAYED);
		registerReceiver(wPOSPayBroadcastReceiver, intentFilter);
	}

	public class WPOSPayBroadcastReceiver extends BroadcastReceiver {

		public final int PUSH_MSG_ICMAPP_WPOS_PAYED = 6;

		public static final String ACTION_WPOS_PAYED = "com.seltarix.icm.nczyxy.action.ACTION_WPOS_PAYED";

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			WPOSPaidResult paidResult = (WPOSPaidResult) bundle.getSerializable("paidResult");
			// Extras are read before the action check, but only the matching action renders the
			// result.
			if (WPOSPayBroadcastReceiver.ACTION_WPOS_PAYED.equals(intent.getAction())) {
				setSuccess(paidResult);
			}
		}
	}

	/**
	 * Reuses the three name/value rows for the receipt, converting order and settled amounts with
	 * StringUtil.fenToYuan and adding the coin label; stopUse is set so back is allowed even when
	 * startUse is true.
	 */
	public void setSuccess(WPOSPaidResult wPOSPaidResult) {
		rl_settle_pay.setVisibility(View.VISIBLE);
		tv_name1.setText(getString(R.string.lable_water_manager8));
		tv_value1.setText(wPOSPaidResult.getSettleTime());
		tv_name2.setText(getString(R.string.lable_water_manager9));
		tv_value2.setText(StringUtil.fenToYuan(wPOSPaidResult.getOrderAmount()) + getString(R.string.lable_coin));
		tv_name3.setText(getString(R.string.lable_water_manager10));
		tv_value3.setText(StringUtil.fenToYuan(wPOSPaidResult.getSettleAmount()) + getString(R.string.lable_coin));
		ll_start_use.setVisibility(View.GONE);
		ll_end_use.setVisibility(View.GONE);
		ll_use_success.setVisibility(View.VISIBLE);
		stopUse = true;
	}

	// 按返回键时触发
	@Override
	public void onBackPressed() {
		// 如果当前是正在使用水,返回键显示需要结束用水的提示信息
		if (!stopUse && startUse) {
			ToastUtil.showToast(WaterControlActivity.this,  getString(R.string.lable_water_manager1), 0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
