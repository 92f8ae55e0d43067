/*
 * Lets the user change a card's consumption limits and applies the change first on the server,
 * then on the physical card for every card type other than 1. The limits are per transaction and
 * per day, plus a no-password limit for card type 1. Confirm validates the fields and then shows a
 * password popup. Card type 1 goes straight to the server; other types first reach the card by NFC
 * or payment terminal, by Bluetooth bracelet, or by HCE, chosen from the card media string. For
 * those types, a server success leads to reading the card serial and a random number, having the
 * server encrypt that random, and writing the limits to the card. When a later step fails after
 * the server has accepted the change, the original limits are posted back. The entered limits, the
 * scanned bracelet address and the readCard operator are fields shared by these asynchronous
 * callbacks and handlers.
 */
package com.seltarix.icm.nczyxy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.seltarix.icm.nczyxy.entity.req.CardChgConsumeReq;
import com.seltarix.icm.nczyxy.entity.req.EncryptRandomReq;
import com.seltarix.icm.nczyxy.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.nczyxy.entity.resp.UpdateNickNameRsp;
import com.seltarix.icm.nczyxy.nfc.NFCBaseActivity;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.EnumDeviceType;
import com.seltarix.icm.nczyxy.util.ExitApplication;
import com.seltarix.icm.nczyxy.util.HttpCallBack;
import com.seltarix.icm.nczyxy.util.LogUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.nczyxy.util.feedback.PublicWay;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each path that completes the change or rolls it back returns result code 1 with the CardInfo,
 * updated or restored, in the cardInfo extra.
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
public class CardChgCosumeLimitActivity extends NFCBaseActivity
        implements OnClickListener {

	// Set to this activity in onCreate. It serves as the Context for the card operators and is
	// cast to Activity for the password popup.
	private Context mContext;
	private ICMProgressDialog progressDialog;
	private TextView tv, single_no_pwd_limit;
	private Button btnSubmit;
	private ImageView btn_back;
	private EditText single_limit_edit, oneday_limit_edit, single_no_pwd_limit_edit;
	// takeAddress is the bracelet address saved for this org and card serial. address is the last
	// address seen by the BLE scan, and it is the one the bracelet connect uses.
	private String takeAddress, address;
	// Payment terminal address, taken either from the saved default device or from
	// DeviceChooseActivity.
	private String deviceAddress;
	// Set by the confirm click. They are read later by the handler, terminal, NFC and HCE paths
	// that build the request once the card is reached.
	private String cardType, strLimitOnce, strLimitOnceNoPwd, strLimitToday;
	// Taken from the intent in onCreate. It is mutated on success or rollback and returned to the
	// caller with result code 1.
	private CardInfo cardInfo;
	// Replaced by the parsed DEVICE preference when the terminal dialog button is pressed.
	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
	// Chosen by card media in onCreate. It is never assigned for card type 1 or for an unhandled
	// media. After a server success it reads the card serial and random and writes the limits.
	private ReadCardOperator readCard;
	// Limits from the incoming CardInfo, captured before any edit. rollbackConsumePwd uses them to
	// restore both the server and the returned CardInfo.
	private String oldOfflineConsumeLimitDay, oldOfflineConsumeLimitOnce, oldOnlineNoPwdLimit;
	private PasswordPopupWindow passWindow;
	// Bracelet scan timeout. It is scheduled only when a saved address exists and is cleared by
	// stopTimer.
	private Timer timer;
	private TimerTask timerTask;
	private BluetoothAdapter mBluetoothAdapter;
	private static final String TAG = "CardChgCosumeLimitActivity";
	private LinearLayout singleNoPwd;
	private View shadowOnline;
	// Set after the NFC prompt is shown from the password callback. Until then NFC message 1000 is
	// ignored, so a card tapped before the password is verified sends no request.
	private boolean nfcDialogShown = false;
	// The last reader dialog shown, kept so onDestroy can dismiss it.
	private Dialog readerDialog;

	// The cardInfo extra is required, because its card type and media are read without a null
	// check. The old limits are copied before initView fills the fields. For types other than 1,
	// the media string picks the card operator, and only 大卡 installs the NFC handler.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_card_cosume_limit);

		// On API 19 and later, the status bar becomes translucent and is tinted with the blue
		// status colour.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);
		}

		mContext = this;
		PublicWay.activityList.add(this);
		cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
		cardType = cardInfo.getCARDTYPE();
		oldOfflineConsumeLimitDay = cardInfo.getCONSUMESUMLIMIT();
		oldOfflineConsumeLimitOnce = cardInfo.getCONSUMELIMITONCE();
		oldOnlineNoPwdLimit = cardInfo.getCONSUMELIMITNOPWD();

		Log.d(TAG, "=== cardType = " + cardType);
		initView();
		if (!cardType.equals("1")) {
			String cardMedia = cardInfo.getCARDMEDIA();
			if (cardMedia.equals("大卡")) {
				readCard = new ReadCardOperatorImpl(mContext);
				initReaderCardHandler();
			} else if (cardMedia.equals("手环")) {
				readCard = new BLEReadCardOperatorImpl(mContext);

			} else if (cardMedia.equals("云卡")) {
				readCard = new ReadHceCardOperatorImpl(mContext);
			}
		}

		// One progress dialog serves every step. Its title is changed before each show.
		progressDialog = new ICMProgressDialog(mContext, mContext.getText(R.string.updating_consume_limit).toString());

	}

	// Sets or clears only the translucent-status bit, keeps the other window flags, and reapplies
	// the attributes.
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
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

	// Cancels the bracelet timeout and the dialogs, then releases the link that matches the media.
	// For 大卡 cards other than type 1 that is the IcmLib connection. For 手环 it stops the BLE scan
	// and releases the instance, whatever the card type.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		if (progressDialog != null)
			progressDialog.dismiss();
		if (readerDialog != null)
			readerDialog.dismiss();

		String cardMedia = cardInfo.getCARDMEDIA();

		if (!cardType.equals("1") && "大卡".equals(cardMedia)) {
			HBApplication.mIcmLib.disConnect();
		} else if ("手环".equals(cardMedia)) {
			BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
			BLEwatchOperatorImpl.getInstance(mContext).release();
		}
	}

	// Pre-fills each field from the incoming CardInfo through StringUtil.convertString, skipping
	// null or empty values. For card types other than 1 it hides the no-password row, label, field
	// and shadow.
	protected void initView() {
		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.header_white_title);
		tv.setText(getString(R.string.lable_consume));
		btnSubmit = (Button) findViewById(R.id.btn_confirm);
		btnSubmit.setOnClickListener(this);

		single_no_pwd_limit = (TextView) findViewById(R.id.single_no_pwd_limit);

		single_no_pwd_limit_edit = (EditText) findViewById(R.id.single_no_pwd_limit_edit);

		if (cardInfo.getCONSUMELIMITNOPWD() != null && !"".equals(cardInfo.getCONSUMELIMITNOPWD())) {
			single_no_pwd_limit_edit.setText(StringUtil.convertString(cardInfo.getCONSUMELIMITNOPWD()));
		}

		shadowOnline = findViewById(R.id.shadowOnline);

		singleNoPwd = (LinearLayout) findViewById(R.id.singleNoPwd);

		if (!cardType.equals("1")) {
			singleNoPwd.setVisibility(View.GONE);
			single_no_pwd_limit.setVisibility(View.GONE);
			single_no_pwd_limit_edit.setVisibility(View.GONE);
			shadowOnline.setVisibility(View.GONE);
		}

		single_limit_edit = (EditText) findViewById(R.id.single_limit_edit);

		if (cardInfo.getCONSUMELIMITONCE() != null && !"".equals(cardInfo.getCONSUMELIMITONCE())) {
			single_limit_edit.setText(StringUtil.convertString(cardInfo.getCONSUMELIMITONCE()));
			single_limit_edit.setSelection(single_limit_edit.getText().toString().length());
		}

		oneday_limit_edit = (EditText) findViewById(R.id.oneday_limit_edit);
		if (cardInfo.getCONSUMESUMLIMIT() != null && !"".equals(cardInfo.getCONSUMESUMLIMIT())) {
			oneday_limit_edit.setText(StringUtil.convertString(cardInfo.getCONSUMESUMLIMIT()));
			oneday_limit_edit.setSelection(oneday_limit_edit.getText().toString().length());
		}
	}

	// Repeated calls find null fields and only log. The timeout task also calls it from the Timer
	// thread.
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

	// Confirm checks the per-transaction limit, then the daily limit, then the no-password limit
	// for type 1. It stops at the first failure with a toast and focus on that field. The password
	// popup is shown only when every check passes. Back finishes.
	@Override
	public void onClick(View v) {
		View view;
		switch (v.getId()) {
		case R.id.btn_confirm:
			strLimitOnce = single_limit_edit.getText().toString().trim();
			if (TextUtils.isEmpty(strLimitOnce)) {
				ToastUtil.showToast(this, R.string.error_single_limit,
						Toast.LENGTH_SHORT);
				view = single_limit_edit;
				view.requestFocus();
				return;

			}

			// Up to 20 integer digits with up to two decimals. For example, 12, 12.5 and 12.50
			// pass, while .5, 12. and 12.345 fail.
			if (!strLimitOnce.matches("^[0-9]{1,20}(\\.{0,1}[0-9]{1,2})?$")) {
				ToastUtil.showToast(this,
						R.string.only_single_limit_decimal,
						Toast.LENGTH_SHORT);
				view = single_limit_edit;
				view.requestFocus();
				return;

			}
			// The bound is inclusive: 100000 passes and 100000.01 fails.
			if (Float.valueOf(strLimitOnce) > 100000) {
				ToastUtil.showToast(this, R.string.only_single_limit,
						Toast.LENGTH_SHORT);
				view = single_limit_edit;
				view.requestFocus();
				return;
			}

			strLimitToday = oneday_limit_edit.getText().toString().trim();
			if (TextUtils.isEmpty(strLimitToday)) {
				ToastUtil.showToast(this, R.string.error_oneday_limit,
						Toast.LENGTH_SHORT);
				view = oneday_limit_edit;
				view.requestFocus();
				return;
			}
			if (!strLimitToday.matches("^[0-9]{1,20}(\\.{0,1}[0-9]{1,2})?$")) {
				ToastUtil.showToast(this,
						R.string.only_oneday_limit_decimal,
						Toast.LENGTH_SHORT);
				view = oneday_limit_edit;
				view.requestFocus();
				return;
			}
			if (Float.valueOf(strLimitToday) > 100000) {
				ToastUtil.showToast(this, R.string.only_oneday_limit,
						Toast.LENGTH_SHORT);
				view = oneday_limit_edit;
				view.requestFocus();
				return;
			}

			// A daily limit below the per-transaction limit is rejected and focus goes to the
			// per-transaction field. With once 50 and day 30 the check fails; equal values pass.
			if (Float.valueOf(strLimitToday) < Float
					.valueOf(strLimitOnce)) {
				ToastUtil.showToast(this, R.string.single_greater_oneday,
						Toast.LENGTH_SHORT);
				view = single_limit_edit;
				view.requestFocus();
				return;
			}

			// Only type 1 shows and validates the no-password limit.
			if (cardType.equals("1")) {
				strLimitOnceNoPwd = single_no_pwd_limit_edit.getText().toString().trim();
				if (TextUtils.isEmpty(strLimitOnceNoPwd)) {
					ToastUtil.showToast(this, R.string.error_online_nopwd_limit,
							Toast.LENGTH_SHORT);
					view = single_no_pwd_limit_edit;
					view.requestFocus();
					return;

				}

				if (!strLimitOnceNoPwd.matches("^[0-9]{1,20}(\\.{0,1}[0-9]{1,2})?$")) {
					ToastUtil.showToast(this,
							R.string.only_online_nopwd_limit_decimal,
							Toast.LENGTH_SHORT);
					view = single_no_pwd_limit_edit;
					view.requestFocus();
					return;

				}
				if (Float.valueOf(strLimitOnceNoPwd) > 100000) {
					ToastUtil.showToast(this, R.string.only_online_nopwd_limit,
							Toast.LENGTH_SHORT);
					view = single_no_pwd_limit_edit;
					view.requestFocus();
					return;
				}
			}

			// The keyboard is hidden before the popup so the popup is not covered.
			hintKbTwo();
			passWindow = new PasswordPopupWindow((Activity) mContext,
					cardInfo, new PasswordPopupWindow.PwdVerifyCallback() {

				// Runs after the popup has checked the password. A false flag only dismisses the
				// popup. The branch reads media and account type from currentCardInfo supplied by
				// the popup, while later steps use this activity's cardInfo.
				@Override
				public void onResult(boolean flag,
						CardInfo currentCardInfo, String resultMsg) {
					passWindow.dismiss();
					String strMedia = currentCardInfo.getCARDMEDIA();
					if (flag) {
						Message msg;
						CardChgConsumeReq req;
						if (!cardType.equals("1")) {
							String cardMedia = currentCardInfo.getCARDMEDIA();

							if (cardMedia.equals("大卡")) {

								// isNFC shows the NFC prompt and arms message 1000. isDevice opens
								// the terminal connect dialog. A device without NFC goes to the
								// failure result page without sending anything.
								EnumDeviceType type = getSupportDeviceType();
								Intent intent;
								switch (type){
									case isNFC:
										showNFCdialog();
										nfcDialogShown = true;
										break;
									case isDevice:
										showTerminalDialog();
										break;
									case isNotNFCDevice:
										intent = OperationResultActivity.getIntent(mContext, "消费限额修改", false, "当前设备不支持NFC，请启用支付终端，并使用支付终端连接卡片");
										startActivity(intent);
										break;
								}
							} else {
								if (cardMedia.equals("手环")) {
									// The bracelet path goes through mHandler message 1, which
									// opens the bracelet dialog.
									msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
								} else if (cardMedia.equals("云卡")) {

									// The HCE path shows its prompt and sends the server request
									// at once, without reading the card first.
									showHCEDialog();
									req = new CardChgConsumeReq();
									req = new EmptyCircleOperator(mContext).getChgCosumeJson(req,
											currentCardInfo.getCARDNO(),
											HBApplication.getOrgId(),
											strLimitOnce,
											strLimitOnceNoPwd,
											strLimitToday,
											currentCardInfo.getACCTTYPE());
									hideSoftInput(new View[]{single_limit_edit, oneday_limit_edit});
									chgCardCosumeLimit(req);
								}
							}
						} else {
							// Type 1 builds the request with the account id instead of the card
							// number.
							req = new CardChgConsumeReq();
							req = new EmptyCircleOperator(mContext).getChgCosumeJson(req, HBApplication.getAccId(),
									HBApplication.getOrgId(), strLimitOnce,
									strLimitOnceNoPwd, strLimitToday, currentCardInfo.getACCTTYPE());

							// An online account type of 06 or 07 replaces the account type in the
							// request.
							if ("06".equals(currentCardInfo.getACCTOLTYPE())
									|| "07".equals(currentCardInfo.getACCTOLTYPE())) {
								req.setACCTTYPE(currentCardInfo.getACCTOLTYPE());
							}
							hideSoftInput(new View[]{single_limit_edit,
									oneday_limit_edit});
							chgCardCosumeLimit(req);
						}
					}
				}
			});

			// The popup is anchored at the bottom centre of the screen's root layout.
			passWindow.showAtLocation((View) ((Activity) mContext)
							.findViewById(R.id.LinearLayout_update_card_cosume_limit),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.header_white_btn_back:
			finish();
			break;
		}
	}

	// Hides the soft keyboard from the focused view's window and does nothing when no view has
	// focus. While the input method is active, it makes a second request with HIDE_NOT_ALWAYS.
	public void hintKbTwo() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {

			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			if (imm.isActive()) {
				if (imm != null && getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
	}

	// Serialises the request with Gson and posts it to REQURL plus the update_consume_limit_url
	// property. A response goes to checkChgResult. A transport failure only hides the progress
	// and, for types other than 1, drops the IcmLib connection; no result page is shown and no
	// rollback is sent.
	public void chgCardCosumeLimit(CardChgConsumeReq update_consume_limit_req) {
		progressDialog.setTitle(R.string.updating_consume_limit);
		progressDialog.show();
		Gson mGson = new Gson();
		final String strJsonReq = mGson.toJson(update_consume_limit_req);

		AsyncHttpHelper
				.getInstance()
				.post(this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(this,
										"update_consume_limit_url"), strJsonReq,
						new HttpCallBack<UpdateNickNameRsp>() {

							@Override
							public void onSuccess(int statusCode,
									cz.msebera.android.httpclient.Header[] headers,
									String responseString,
									UpdateNickNameRsp response) {

								Gson json = new Gson();
								checkChgResult(response);

							}

							@Override
							public void onFailure(int statusCode,
									cz.msebera.android.httpclient.Header[] headers,
									Throwable error, String content,
									UpdateNickNameRsp rsp) {
								super.onFailure(statusCode, headers, error,
										content, rsp);
								progressDialog.hide();

								if (!cardType.equals("1")) {
									HBApplication.mIcmLib.disConnect();
								}
							}

						});
	}

	// Only RETCODE AAAAAAA counts as accepted. Type 1 is then complete. Other types continue to
	// the card, where a serial mismatch or a missing random calls rollbackConsumePwd.
	private void checkChgResult(UpdateNickNameRsp response) {
		String reCode = response.getRETCODE();
		String strMedia = cardInfo.getCARDMEDIA();
		if ("AAAAAAA".equals(reCode)) {

			// Type 1 stores all three entered limits back into cardInfo in
			// StringUtil.convertString2 form, shows the success page and returns the card.
			if (cardType.equals("1")) {
				progressDialog.hide();
				cardInfo.setCONSUMELIMITONCE(StringUtil.convertString2(single_limit_edit.getText().toString().trim()));
				cardInfo.setCONSUMESUMLIMIT(StringUtil.convertString2(oneday_limit_edit.getText().toString().trim()));
				cardInfo.setCONSUMELIMITNOPWD(StringUtil.convertString2(single_no_pwd_limit_edit.getText().toString().trim()));
				startActivity(OperationResultActivity.getIntent(this,
						getString(R.string.lable_limit_modify),
						true,
						getString(R.string.error_21)));

				Intent intent = new Intent();

				intent.putExtra("cardInfo", cardInfo);
				setResult(1, intent);

				finish();
				return;
			}

			// Offline application AID of the org, used for both the serial read and the random
			// read.
			String AID = HBApplication.getOrgOfflineAID();
			LogUtil.e("CardChgCosumeLimitActivity", "AID :" + AID);
			// A bracelet needs its APDU channel opened before the card reads below.
			if (strMedia.equals("手环")) {
				BLEwatchOperatorImpl.getInstance(this).connectApdu();
			}

			// The presented card must be the one on the account. The match ignores case, and an
			// empty serial on either side counts as a mismatch, which undoes the server change.
			String originalSerNo = cardInfo.getCARDSERIALNO();
			String currentSerNo = readCard.getCardSerialNo(AID);

			if (!TextUtils.isEmpty( originalSerNo )
					&& !TextUtils.isEmpty( currentSerNo )
					&& originalSerNo.equalsIgnoreCase( currentSerNo )) {
				// Saves the bracelet address under the org id plus the serial just read. The
				// bracelet dialog later reads this key back using the org id plus the upper-cased
				// account serial. For other media, address has never been set by a scan.
				String works = HBApplication.getOrgId();
				SharedPreferencesUtil.storageSP(
						SharedPreferencesUtil.ORGANDCARDNAME, works
								+ currentSerNo, address);

				// A null random means the card cannot be written, so the server change is undone.
				String randomNumber = readCard.getRandomNumber(AID);
				if (randomNumber == null) {
					rollbackConsumePwd();
					return;
				}
				sendRandomforEncrypt(randomNumber, cardInfo.getCARDSERIALNO(),
						cardInfo.getCARDNO(), cardInfo.getACCTOLTYPE());
			} else {
				rollbackConsumePwd();
			}

		} else {

			// Rejected change. A RETCODE that SharedPreferencesUtil.getErrorCode maps to text
			// shows that text. A code with no mapping returns without any result page, and an
			// empty code shows error_20.
			progressDialog.hide();
			if (!cardType.equals("1")) {
				HBApplication.mIcmLib.disConnect();
			}

			Intent intent;
			if (!TextUtils.isEmpty(reCode)) {
				String stringId = SharedPreferencesUtil.getErrorCode(reCode);
				if (TextUtils.isEmpty(stringId)) {
					return;
				}
				intent = OperationResultActivity.getIntent(
						mContext,
						getString(R.string.lable_limit_modify),
						false,
						stringId);

			} else {
				intent = OperationResultActivity.getIntent(mContext,
						getString(R.string.lable_limit_modify), false,
						getString(R.string.error_20));
			}
			startActivity(intent);
		}
	}

	// Full-screen dialog asking the user to switch on the payment terminal. Its button launches
	// device selection when no DEVICE list is saved. Otherwise it connects to the first saved
	// device flagged as default.
	private void showTerminalDialog() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_card_reader, null);

		tvTip = (TextView) v.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) v.findViewById(R.id.iv_card_reader_tip);
		TextView tvTitle = (TextView) v.findViewById(R.id.header_white_title);
		tvTitle.setText(getString(R.string.lable_consume));
		ImageView back = (ImageView) v.findViewById(R.id.header_white_btn_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTip.setImageResource(R.drawable.img_terminal_reader);
		tvTip.setText(R.string.open_terminal_tip);

		Button btnSubmit = (Button) v.findViewById(R.id.btn_card_ready);
		btnSubmit.setVisibility(View.VISIBLE);

		final Dialog dialog = new Dialog(CardChgCosumeLimitActivity.this,
				R.style.dialog);
		readerDialog = dialog;
		dialog.setContentView(v);
		dialog.show();
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(CardChgCosumeLimitActivity.this);
				// DEVICE holds a Gson-serialised LinkedList of DeviceInfo. An empty value means no
				// terminal has been saved yet.
				String devJson = preferences.getString("DEVICE", "");

				Gson gson = new Gson();

				progressDialog
						.setTitle(R.string.connecting_bluetooth_terminal);
				progressDialog.show();

				if (devJson == null || "".equals(devJson)) {
					getBtAddress();
				} else {
					deviceList = gson.fromJson(devJson,
							new TypeToken<LinkedList<DeviceInfo>>() {
							}.getType());

					// Takes the first entry flagged as default. If no entry is flagged,
					// deviceAddress keeps its earlier value.
					for (int i = 0; i < deviceList.size(); i++) {

						DeviceInfo info = deviceList.get(i);
						if (info.isISDEFAULT()) {
							deviceAddress = info.getADDRESS();
							break;
						}
					}

					LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);

					// The connect runs on a worker thread. connectCallback then posts 2 to send
					// the request or 88 to fail.
					new Thread() {
						@Override
						public void run() {
							HBApplication.mIcmLib
									.connect(mContext,
											262144,
											10,
											deviceAddress,
											new connectCallback());
						}
					}.start();
				}
			}
		});
	}

	// Full-screen bracelet prompt, shown from messages 1 and 88. Its button starts a BLE scan when
	// Bluetooth is on; otherwise it toasts and finishes.
	private void showBraceletDialog() {

		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_card_reader, null);

		tvTip = (TextView) v.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) v.findViewById(R.id.iv_card_reader_tip);

		TextView tvTitle = (TextView) v.findViewById(R.id.header_white_title);
		tvTitle.setText(getString(R.string.lable_consume));

		ImageView back = (ImageView) v.findViewById(R.id.header_white_btn_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivTip.setImageResource(R.drawable.img_card_reader_hand);
		tvTip.setText(R.string.open_bracelet_tip);

		Button btnSubmit = (Button) v.findViewById(R.id.btn_card_ready);
		btnSubmit.setText(R.string.start_connect_bracelet);
		btnSubmit.setVisibility(View.VISIBLE);

		final Dialog dialog = new Dialog(CardChgCosumeLimitActivity.this,
				R.style.dialog);
		readerDialog = dialog;
		dialog.setContentView(v);
		dialog.show();
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.setTitle(R.string.connecting_bracelet_card);
				progressDialog.show();
				String works = HBApplication.getOrgId();
				String serialNo = cardInfo.getCARDSERIALNO().toUpperCase();
				// The saved address is looked up under the org id plus the upper-cased card
				// serial, the key that checkChgResult writes after a successful bracelet change.
				takeAddress = SharedPreferencesUtil
						.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, works
								+ serialNo);
				LogUtil.e("wz",
						"takeAddress :" + takeAddress);
				BLEwatchOperatorImpl.getInstance(mContext).init(mContext);

				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
					BLEwatchOperatorImpl.getInstance(mContext).scanBLE(
							scanBLECallback, mContext, cardInfo);

					// With no saved address no timeout is set, and the scan callback accepts the
					// first device it reports.
					if (!TextUtils.isEmpty(takeAddress)) {
						timer = new Timer();
						timerTask = new TimerTask() {
							// Fires once, 20000 ms after the scan starts, on the Timer thread. If
							// the scan has not yet seen the saved address, it stops the scan,
							// posts 88, toasts and finishes.
							@Override
							public void run() {
								stopTimer();

								if (TextUtils.isEmpty(address)
										|| !address.equals(takeAddress)) {
									BLEwatchOperatorImpl.getInstance(mContext)
											.stopScanBLE();
									mHandler.sendEmptyMessage(88);
									ToastUtil.showToast(mContext,
											R.string.bracelet_connect_failure,
											Toast.LENGTH_SHORT);
									finish();
								}
							}
						};
						timer.schedule(timerTask, 20000);
					}

				} else {
					ToastUtil.showToast(CardChgCosumeLimitActivity.this,
							"蓝牙没有开启，请开启本机蓝牙", Toast.LENGTH_SHORT);
					finish();
				}
			}
		});
	}

	// Full-screen prompt for the HCE change. It has no button and closes only through the back
	// icon, which finishes, or through onDestroy.
	private void showHCEDialog() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_card_reader, null);

		tvTip = (TextView) v.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) v.findViewById(R.id.iv_card_reader_tip);
		TextView tvTitle = (TextView) v.findViewById(R.id.header_white_title);
		tvTitle.setText(R.string.update_consume_limit);

		ImageView back = (ImageView) v.findViewById(R.id.header_white_btn_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivTip.setImageResource(R.drawable.img_card_reader_tips);
		tvTip.setText(R.string.updating_consume_limit);

		final Dialog dialog = new Dialog(CardChgCosumeLimitActivity.this,
				R.style.dialog);
		readerDialog = dialog;
		dialog.setContentView(v);
		dialog.show();
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	// Asks the input method to hide the keyboard for each view's window in turn. Views in one
	// window repeat the same request.
	public void hideSoftInput(View[] editArray) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i = 0; i < editArray.length; i++) {
			imm.hideSoftInputFromWindow(editArray[i].getWindowToken(), 0);
		}

	}

	// Receives scan results from BLEwatchOperatorImpl. Scan failures are ignored, so the timeout,
	// when set, is what ends the wait.
	IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {

		@Override
		public void onSuccess(final List<BluetoothDevice> resultList) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("wz", "找到蓝牙设备");
					// address is overwritten for each device until the first match, which sends
					// message 11 and ends the loop.
					for (BluetoothDevice device : resultList) {
						address = device.getAddress();
						Log.e("wz", "address :" + address);
						if (address.equals(takeAddress)
								|| TextUtils.isEmpty(takeAddress)) {
							Message msg = new Message();
							msg.what = 11;
							mHandler.sendMessage(msg);
							break;
						}
					}
				}
			});
		}

		@Override
		public void onFailure(int errorCode, String message) {

		}

	};

	// Main-thread dispatcher. 11 connects to the chosen bracelet, 1 shows the bracelet dialog, 88
	// hides progress and shows it again, 2 sends the server request for the reached card, and 48
	// reports a read error and finishes.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 11:

					// Connecting blocks, so it runs on a worker thread with its own looper for the
					// library's callback.
					new Thread() {
						@Override
						public void run() {
							// Gives this thread a message queue. Looper.loop() blocks until the
							// connect result quits it.
							Looper.prepare();
							final Looper looper = Looper.myLooper();
							BLEwatchOperatorImpl.getInstance(mContext)
									.stopScanBLE();

							BLEwatchOperatorImpl
									.getInstance(mContext)
									.connect(
											mContext,
											262144,
											10,
											address, new connectCallback() {
												// Runs the shared result handling, then ends this
												// thread's loop so the thread can exit.
												@Override
												public void onResult(int spiResult, String ret) {
													super.onResult(spiResult, ret);
													looper.quitSafely();
												}
											});
							Looper.loop();
						}
					}.start();

					break;
				case 1:
					showBraceletDialog();
					break;
				case 2:
					// Reached after a terminal or bracelet connect succeeds. The request uses the
					// card number and the limits entered at confirm.
					CardChgConsumeReq req = new CardChgConsumeReq();
					req = new EmptyCircleOperator(
							mContext).getChgCosumeJson(req,
							cardInfo.getCARDNO(),
							HBApplication.getOrgId(),
							strLimitOnce,
							strLimitOnceNoPwd,
							strLimitToday,
							cardInfo.getACCTTYPE());
					hideSoftInput(new View[]{single_limit_edit, oneday_limit_edit});
					progressDialog.setTitle(R.string.updating_consume_limit);
					progressDialog.show();
					chgCardCosumeLimit(req);
					break;
				case 48:
					ToastUtil.showToast(
							mContext,
							getResources().getString(
									R.string.string_readcard_error),
							Toast.LENGTH_SHORT);
					finish();
					break;
				case 88:
					if (progressDialog != null) {
						progressDialog.hide();
					}
					showBraceletDialog();
					break;
			}
		}
	};

	// Shared by the terminal and bracelet connects. Result 0 posts message 2, which sends the
	// server request. Any other result posts 88, toasts and finishes.
	public class connectCallback implements
			IUKeyInterface_HB.OnSafeCallback<String> {
		@Override
		public void onResult(int spiResult, String ret) {
			LogUtil.e("CardChgCosumeLimitActivity", "=== connectCallback errorCode :" + spiResult);

			if (spiResult == 0) {
				ToastUtil.showToast(
						CardChgCosumeLimitActivity.this.mContext, "连接成功",
						Toast.LENGTH_SHORT);
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(88);
				ToastUtil.showToast(CardChgCosumeLimitActivity.this.mContext,
						R.string.bracelet_connect_failure, Toast.LENGTH_SHORT);
				finish();
			}

		}
	}

	// Installs the NFC handler for 大卡 cards. Messages that arrive while the activity is finishing
	// are dropped. Message 1000 is handled only after the NFC prompt was shown from the password
	// callback, and 1001 is ignored.
	@SuppressLint("HandlerLeak")
	private void initReaderCardHandler() {
		NFChandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing())
					return;
				super.handleMessage(msg);
				String strAID;
				switch (msg.what) {
				case 1000:

					if(!nfcDialogShown){
						return;
					}

					// Closes the NFC prompt, builds the request with the card number, and checks
					// the tapped card before sending.
					closeNFCdialog();
					CardChgConsumeReq baWriteReq = new CardChgConsumeReq();

					baWriteReq = new EmptyCircleOperator(
							mContext) .getChgCosumeJson(baWriteReq,
							cardInfo.getCARDNO(), HBApplication.getOrgId(),
							strLimitOnce, strLimitOnceNoPwd,
							strLimitToday, cardInfo.getACCTTYPE());
					hideSoftInput(new View[]{single_limit_edit,
							oneday_limit_edit});

					String orgCardSerialNo = cardInfo.getCARDSERIALNO();

					strAID = HBApplication.getOrgOfflineAID();
					String currentCardSerialNo = readCard
							.getCardSerialNo(strAID);
					// Same serial rule as in checkChgResult. Here a mismatch ends before the
					// server has been changed, so nothing is rolled back.
					if (TextUtils.isEmpty( orgCardSerialNo )
							|| TextUtils.isEmpty( currentCardSerialNo )
							|| !orgCardSerialNo
									.equalsIgnoreCase( currentCardSerialNo )) {
						ToastUtil.showToast(
								mContext,
								"读卡失败，请使用正确的卡片,",
								Toast.LENGTH_SHORT);
						finish();
					} else {
						chgCardCosumeLimit(baWriteReq);

					}

					break;
				case 1001:
					break;
				}
			}
		};
	}

	// Second server step after an accepted change. It wraps the card random, serial and card
	// number in a CommonInfoReq with url getEnRandom and posts it to the deposit_url property.
	public void sendRandomforEncrypt(String randomNumer, String cardSerialNo,
			String strCardNo, String offlineAccType) {
		// 加密卡随机数
		EncryptRandomReq encrypt_Req = new EncryptRandomReq();
		encrypt_Req = new EmptyCircleOperator(mContext).getEnRandomJson(encrypt_Req, randomNumer, cardSerialNo, strCardNo);

		CommonInfoReq<EncryptRandomReq> commonReq = new CommonInfoReq<EncryptRandomReq>();
		commonReq.setParams(encrypt_Req);
		commonReq.setUrl("getEnRandom");

		Gson mGson = new Gson();
		final String strJsonReq = mGson.toJson(commonReq);
		// 加密卡随机数接口
		AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"), strJsonReq, new HttpCallBack<EncryptRandomRsp>() {

			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, EncryptRandomRsp response) {

				progressDialog.hide();

				// Only code B0000 leads to a card write. The encrypted random is passed to
				// writeCardCosumeLimit together with the once and daily limits.
				if (response.getRspnInfo().getCode().equals("B0000")) {
					String encryptRandomInfo = response.getEnCardRandom();

					Boolean wr = null;
					wr = readCard.writeCardCosumeLimit(
							encryptRandomInfo, strLimitOnce, strLimitToday);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The IcmLib disconnect is posted to the UI thread, while the write
							// result is handled here straight away.
							HBApplication.mIcmLib.disConnect();
						}
					});
					if (wr) {
						startActivity(OperationResultActivity
								.getIntent(
										CardChgCosumeLimitActivity.this,
										getString(R.string.lable_limit_modify),
										true,
										getString(R.string.error_21)));

						// Only the once and daily limits are stored here. Type 1, which uses the
						// no-password limit, returns earlier in checkChgResult and never reaches
						// this path.
						cardInfo.setCONSUMELIMITONCE(StringUtil.convertString2(single_limit_edit.getText().toString().trim()));
						cardInfo.setCONSUMESUMLIMIT(StringUtil.convertString2(oneday_limit_edit.getText().toString().trim()));

						Intent intent = new Intent();
						intent.putExtra("cardInfo", cardInfo);
						setResult(1, intent);

						finish();
					} else {
						progressDialog.hide();
						rollbackConsumePwd();
					}
				} else {
					HBApplication.mIcmLib.disConnect();
					rollbackConsumePwd();
				}
			}

			// A transport failure here comes after the server has already accepted the new limits,
			// so they are rolled back.
			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] binaryData, Throwable error) {
				super.onFailure(statusCode, headers, binaryData, error);
				HBApplication.mIcmLib.disConnect();
				progressDialog.hide();
				rollbackConsumePwd();
			}

		});
	}

	// Starts device selection with request code 128. The chosen address comes back in
	// onActivityResult.
	public void getBtAddress() {
		Intent serverIntent = new Intent(this, DeviceChooseActivity.class);
		startActivityForResult(serverIntent,
				128);
	}

	// Result code 1 from device selection carries the terminal address in EXTRA_DEVICE_ADDRESS.
	// The change request is then sent directly with the entered limits.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);

		switch (requestCode) {
		case 128:
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();

				deviceAddress = bundle
						.getString(HBApplication.EXTRA_DEVICE_ADDRESS);

				LogUtil.d(TAG, "=== strDevAddress " + deviceAddress);

				CardChgConsumeReq baWriteReq = new CardChgConsumeReq();
				baWriteReq = new EmptyCircleOperator(
						mContext ).getChgCosumeJson(baWriteReq,
						cardInfo.getCARDNO(), HBApplication.getOrgId(),
						strLimitOnce, strLimitOnceNoPwd,
						strLimitToday, cardInfo.getACCTTYPE());
				hideSoftInput(new View[]{single_limit_edit,
						oneday_limit_edit});
				chgCardCosumeLimit(baWriteReq);
			}
			break;
		}
	}

	// Posts the original limits to the same update URL, passed through StringUtil.convertString as
	// initView does. onSuccess and onFailure both show the error_22 result page, put the raw old
	// values back into cardInfo, return result code 1 and finish.
	private void rollbackConsumePwd() {
		CardChgConsumeReq req = new CardChgConsumeReq();
		req = new EmptyCircleOperator(mContext).getChgCosumeJson(req,
				cardInfo.getCARDNO(), HBApplication.getOrgId(),
				StringUtil.convertString(oldOfflineConsumeLimitOnce),
				StringUtil.convertString(oldOnlineNoPwdLimit),
				StringUtil.convertString(oldOfflineConsumeLimitDay),
				cardInfo.getACCTTYPE());
		Gson json = new Gson();
		String reqStr = json.toJson(req);
		LogUtil.e("CardChgCosumeLimitActivity", "修改卡片消费限额上送报文参数"
				+ reqStr);
		AsyncHttpHelper
				.getInstance()
				.post(this,
						HBApplication.REQURL
								+ ConfigUtil.getPropertiesURL(this,
										"update_consume_limit_url"), reqStr,
						new HttpCallBack<UpdateNickNameRsp>() {

							@Override
							public void onSuccess(int statusCode,
									cz.msebera.android.httpclient.Header[] headers, String content,
									UpdateNickNameRsp rsp) {
								LogUtil.e("xg",
										"修改卡片消费限额响应报文response :"
												+ new Gson()
														.toJson(rsp));
								startActivity(OperationResultActivity
										.getIntent(
												CardChgCosumeLimitActivity.this,
												getString(R.string.lable_limit_modify),
												false,
												getString(R.string.error_22)));

								progressDialog.hide();

								// The unconverted values from onCreate are restored, so the caller
								// gets back exactly the limits it passed in.
								cardInfo.setCONSUMELIMITONCE(oldOfflineConsumeLimitOnce);
								cardInfo.setCONSUMESUMLIMIT(oldOfflineConsumeLimitDay);
								cardInfo.setCONSUMELIMITNOPWD(oldOnlineNoPwdLimit);
								Intent intent = new Intent();
								intent.putExtra("cardInfo", cardInfo);
								setResult(1, intent);

								finish();
							}

							@Override
							public void onFailure(int statusCode,
									cz.msebera.android.httpclient.Header[] headers, Throwable btye,
									String data, UpdateNickNameRsp rsp) {
								super.onFailure(statusCode, headers, btye,
										data, rsp);
								startActivity(OperationResultActivity
										.getIntent(
												CardChgCosumeLimitActivity.this,
												getString(R.string.lable_limit_modify),
												false,
												getString(R.string.error_22)));

								progressDialog.hide();

								cardInfo.setCONSUMELIMITONCE(oldOfflineConsumeLimitOnce);
								cardInfo.setCONSUMESUMLIMIT(oldOfflineConsumeLimitDay);
								cardInfo.setCONSUMELIMITNOPWD(oldOnlineNoPwdLimit);
								Intent intent = new Intent();
								intent.putExtra("cardInfo", cardInfo);
								setResult(1, intent);

								finish();
							}
						});
	}
}
