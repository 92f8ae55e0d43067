/*
 * Drives cloud-card opening from one screen: the user asks for an SMS code, then submits a payment
 * password, the code and a card alias. The apply request goes to YJTHCEImpl.hceCardApply, and each
 * step's DataCallBack starts the next one. Apply success leads to hceCardInit, which stores the
 * cloud card number and writes card data into the local card module and/or the YikatongClient
 * payment profile. Init success leads to hceCardActivation, and activation ends on
 * OperationResultActivity. The CLOUDNO database record links the steps: apply creates it, init
 * overwrites it, activation reads it, and failures reset it.
 */
package com.seltarix.icm.hcelib.hce.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hb.hce.hceclient.YikatongClient;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3App;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.CallbackAggregation.DataCallBack;
import com.seltarix.icm.hcelib.hce.YJTHCEImpl;
import com.seltarix.icm.hcelib.hce.bean.Key;
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardResponse;
import com.seltarix.icm.hcelib.hce.bean.olCardParamResp;
import com.seltarix.icm.hcelib.hce.bean.olHceCardResp;
import com.seltarix.icm.hcelib.hce.bean.olHceCardResponse;
import com.seltarix.icm.hcelib.hce.bean.personalDataBoth;
import com.seltarix.icm.hcelib.hce.bean.personalDataWithOffLine;
import com.seltarix.icm.hcelib.hce.bean.personalDataWithOnLine;
import com.seltarix.icm.hcelib.hce.bean.unionpayCardProfile;
import com.seltarix.icm.hcelib.util.Contents;
import com.seltarix.icm.hcelib.util.ConvertUtil;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.nczyxy.util.MsgGenUtil;
import com.seltarix.icm.hcelib.util.UtilTool;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.activity.OperationResultActivity;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;
import com.seltarix.icm.nczyxy.util.ConfigUtil;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.nczyxy.util.TimeCounterUtil;
import com.seltarix.icm.nczyxy.util.ToastUtil;
import com.seltarix.icm.push.DeviceService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javacard.framework.APDU;

import org.json.JSONException;
import org.json.JSONObject;

/**申请开卡流程
 */
public class HceAcountApply extends BaseActivity {

	private EditText editText_onlinePurchaseKey;
	private EditText editeText_messageCheckCode;
	private EditText editeText_CardName;
	private Button btn_getMessageCode;
	private Button btn_next;
	private HBApplication mHBApplication;
	/**
	 * Set from the input fields on each press of the next button, before the request is built.
	 */
	private String verifyCode;
	private String password;
	private String CardName;
	/**
	 * Reassigned from YJTHCEImpl.getInstance() before every service call rather than fetched once.
	 */
	private YJTHCEImpl instance;
	/**
	 * Created once in onCreate and shown when the apply request starts. The failure callbacks and
	 * the activation success callback hide it, and onDestroy dismisses it.
	 */
	private ICMProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hce_accountapply);
		mHBApplication = (HBApplication) this.getApplication();
		editText_onlinePurchaseKey = (EditText) findViewById(R.id.EditText_OnlinePurcharseKey);
		editeText_messageCheckCode = (EditText) findViewById(R.id.EditText_MessageCheckCode);
		btn_getMessageCode = (Button) findViewById(R.id.Button_getMessageCheckCode);
		btn_next = (Button) findViewById(R.id.Button_next);
		editeText_CardName = (EditText) findViewById(R.id.EditText_CardName);
		TextView title = (TextView) findViewById(R.id.tab_title_text);
		title.setText("开卡");
		ImageView back = (ImageView) findViewById((R.id.btn_back));
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Checks the alias only when the field loses focus. A bad alias only raises a toast and
		// blocks nothing; the next button runs its own check.
		editeText_CardName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点时进行验证
				if (hasFocus) {
					return;
				}
				String temp = editeText_CardName.getText().toString().trim();
				if (!temp.matches("^[a-zA-Z\u4E00-\u9FA50-9]*$")) {
					ToastUtil.showToast(HceAcountApply.this, "卡别名必须是汉字、字母、数字且最多5个字符", Toast.LENGTH_SHORT);
				}
			}
		});

		m_pDialog = new ICMProgressDialog(this);
		// Starts the chain apply → init → activation. Each step runs only from the previous step's
		// onSuccess.
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				verifyCode = editeText_messageCheckCode.getText().toString().trim();
				password = editText_onlinePurchaseKey.getText().toString().trim();
				// Unlike the code and password, the alias is not trimmed, so leading or trailing
				// spaces reach the pattern check below and fail it.
				CardName = editeText_CardName.getText().toString();
				if(UtilTool.isEmpty(verifyCode) || UtilTool.isEmpty(password) || UtilTool.isEmpty(CardName))
				{
					ToastUtil.showToast(HceAcountApply.this, "密码、验证码和卡别名不能为空", Toast.LENGTH_SHORT);
				}
				else if(!editeText_CardName.getText().toString().matches("^[a-zA-Z\u4E00-\u9FA50-9]*$") ){
					ToastUtil.showToast(HceAcountApply.this, "卡别名必须是汉字、字母、数字且最多5个字符", Toast.LENGTH_SHORT);
				}
				else {
					// The dialog can be cancelled, but the request chain keeps running after the
					// dialog is dismissed.
					m_pDialog.setTitle(R.string.opening_card);
					m_pDialog.setCancelable(true);
					m_pDialog.show();

					hceCardReq mhceCardReq = new hceCardReq();
					mhceCardReq.setACCNO(HBApplication.getAccId()); // 用户账号
					// The same stored library id is sent both as the push id and as the HCELIB
					// field.
					String liBID_String = SharedPreferencesUtil.takeLIBid(); 
					mhceCardReq.setCLOUDPUSHID(liBID_String);
					mhceCardReq.setHCELIB(liBID_String);
					mhceCardReq.setPHONE(HBApplication.getMOBILENO()); // 手机号
					mhceCardReq.setORGID(HBApplication.getOrgId()); // 机构号
					mhceCardReq.setOTHERNAME(CardName);// 卡别名
					// The password is sent as Base64 of its bytes in the platform default charset,
					// with no line breaks. For example, "123456" becomes "MTIzNDU2".
					String pwdcode = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
					mhceCardReq.setPASSWORD(pwdcode); // base64编码后的支付密码
					mhceCardReq.setTRANSCODE("01");
					// The request time is local time in this pattern, for example "2024/01/05
					// 09:03:07".
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date date = new Date(System.currentTimeMillis());
					String str_date = formatter.format(date);
					mhceCardReq.setCODE(editeText_messageCheckCode
							.getText().toString());
					mhceCardReq.setTIME(str_date); // 请求时间yyyy/MM/dd
													// HH:mm:ss

					instance = YJTHCEImpl.getInstance();
					// HceAcountApplyCallBack receives the server's personalization JSON and passes
					// it on to hceCardInit.
					instance.hceCardApply(mHBApplication, HceAcountApply.this, mhceCardReq, new HceAcountApplyCallBack());
				}
			}
		});

		btn_getMessageCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves focus to the code field, so the alias field's focus-loss check also fires
				// at this point.
				editeText_messageCheckCode.requestFocus();
				//发送验证码
				
					// 采用Gson做数据的封装
					Gson gson = new Gson();
					Log.e("cerNO",HBApplication.getUserInfo().getCERTNO());
					// Serialized by Gson to a flat JSON object such as {"mobile":"…","type":"2"}.
					// HashMap does not fix the key order.
					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile", HBApplication.getMOBILENO()); // 手机号
					map.put("type", "2"); // 验证码类型
					
					instance = YJTHCEImpl.getInstance();
					// On success, HceActivationCallBack starts the resend countdown on this
					// button.
					instance.hceActivation(HceAcountApply.this, gson.toJson(map),new HceActivationCallBack());
				
			}
		});
	}

	/**
	 * Handles the apply response. Success moves on to personalization, and failure maps server
	 * error codes to toasts.
	 */
	class HceAcountApplyCallBack implements DataCallBack {

		@Override
		public void onSuccess(String result) {
			LogWriter.getInstance().print("-----申请开卡 接口回调 ------ onSuccess");
			try {
				// Creates the CLOUDNO record with a constant value that hceCardInit later
				// overwrites. If this throws, the dialog is hidden and a toast shown, but
				// hceCardInit still runs.
				DBOftenMethod.SaveDBData(HceAcountApply.this, "0000000000000000", "CLOUDNO", "Byte[]");
			} catch (Exception e) {
				m_pDialog.hide();
				ToastUtil.showToast(HceAcountApply.this, "初始化数据库失败", Toast.LENGTH_SHORT);
			}
			// The raw apply result string is the JSON parsed by hceCardInit.
			hceCardInit(result, new HceCardInitCallBack());
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			LogWriter.getInstance().print("-----用户开卡 接口回调------ errorMsg = " + errorMsg);
			m_pDialog.hide();
			// Codes 1, -1, -2 and 106 get specific messages, and every other code falls back to a
			// general failure toast.
			if (errorCode == 1) {
				ToastUtil.showToast(HceAcountApply.this, "开卡失败，云卡已存在" , Toast.LENGTH_SHORT);
			} else if(errorCode == -1){
				ToastUtil.showToast(HceAcountApply.this, "短信验证码错误" , Toast.LENGTH_SHORT);
			} else if(errorCode == -2){
				ToastUtil.showToast(HceAcountApply.this, "服务器异常" , Toast.LENGTH_SHORT);
			} else if(errorCode == 106){
				ToastUtil.showToast(HceAcountApply.this, "消费密码错误" , Toast.LENGTH_SHORT);
			}else {
				ToastUtil.showToast(HceAcountApply.this, "开卡失败", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Runs after hceCardInit reports its result. Success triggers the activation request, and
	 * failure resets CLOUDNO and closes the screen.
	 */
	class HceCardInitCallBack implements DataCallBack {
		@Override
		public void onSuccess(String result) {
			// 调用hce云卡激活接口
			hceCardActivationReq mhceCardActivationReq = new hceCardActivationReq();
			mhceCardActivationReq.setACCNO(HBApplication.getAccId()); // 用户账号
			try {
				// Reads back the cloud number that hceCardInit saved and lowercases it. If the
				// read throws, the request is sent without it.
				mhceCardActivationReq.setClOUDNO(DBOftenMethod.quertyDBData(HceAcountApply.this, "CLOUDNO").toLowerCase());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			mhceCardActivationReq.setHCELIB(HBApplication.getLibID());
			mhceCardActivationReq.setORGID(HBApplication.getOrgId());// 机构号
			instance = YJTHCEImpl.getInstance();
			instance.hceCardActivation(HceAcountApply.this, mhceCardActivationReq, new HceCardActivationCallBack());
		}

		@Override
		@SuppressLint("LongLogTag")
		public void onFailure(int errorCode, String errorMsg) {
			m_pDialog.hide();
			Log.e("hce开卡---HceCardInitCallBack---", errorMsg);
			// Writes back the same constant used when the record was first created, undoing the
			// number stored during init.
			try {
				DBOftenMethod.UpdateDBData(HceAcountApply.this, "0000000000000000", "CLOUDNO", "Byte[]");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			startActivity(OperationResultActivity.getIntent(HceAcountApply.this,"云卡开卡", false,"云卡开卡失败"));
		}
	}

	/**
	 * Ends the flow. Both outcomes close this screen and open OperationResultActivity with a
	 * success flag and message.
	 */
	class HceCardActivationCallBack implements DataCallBack {
		@Override
		public void onSuccess(String result) {
			m_pDialog.hide();
			finish();
			startActivity(OperationResultActivity.getIntent(HceAcountApply.this, "云卡开卡", true,"云卡开卡成功"));
			// 开启推送服务
			if(!ConfigUtil.isServiceRunning(HceAcountApply.this)){
				Intent intent = new Intent(HceAcountApply.this,
						DeviceService.class);
				startService(intent);
			}
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			m_pDialog.hide();
			try {
				DBOftenMethod.UpdateDBData(HceAcountApply.this, "0000000000000000", "CLOUDNO", "Byte[]");
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			startActivity(OperationResultActivity.getIntent(HceAcountApply.this,"云卡开卡", false,"云卡开卡失败"));
		}
	}

	class HceActivationCallBack implements DataCallBack {
		@Override
		public void onSuccess(String result) {
			LogWriter.getInstance().print("-----申请验证码 接口回调 ------ result = " + result);
			ToastUtil.showToast(HceAcountApply.this, "短信验证码发送成功", Toast.LENGTH_SHORT);
			// 验证码发送成功，按钮60秒倒计时不可操作
			TimeCounterUtil timeCounterUtil = new TimeCounterUtil(HceAcountApply.this, 60000, 1000, btn_getMessageCode);
			timeCounterUtil.start();
		}

		@Override
		public void onFailure(int errorCode, String errorMsg) {
			LogWriter.getInstance().print("-----申请验证码 接口回调------ errorMsg = " + errorMsg);
			ToastUtil.showToast(HceAcountApply.this, "获取验证码失败", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null check kept because m_pDialog is assigned only after setContentView and the view
		// lookups in onCreate.
		if (m_pDialog != null)
			m_pDialog.dismiss();
	}

	/**
	 * hce 云卡 个人化
	 * 
	 * @param responseStr
	 *            个人化json串
	 * @param mDataCallBack
	 *            处理结果回调
	 */

	public void hceCardInit(String responseStr, DataCallBack mDataCallBack) {

		// Parses the apply result, chooses a personalization route by which top-level keys are
		// present, and reports the outcome through mDataCallBack. Step failures report code 2 and
		// JSON parse failures report code 1.
		try {
			JSONObject j = new JSONObject(responseStr);
			// Both keys present gives "0", only HCE_CARD_RESPONSE gives "4", only
			// unionpayCardProfile gives "5". With neither key, strType stays "" and no branch
			// runs, so onSuccess("") is still reached with nothing written.
			String strType = "";
			if (j.has("HCE_CARD_RESPONSE") && j.has("unionpayCardProfile")) {
				strType = "0";
			} else if (j.has("HCE_CARD_RESPONSE") && !j.has("unionpayCardProfile")) {
				strType = "4";
			} else if (!j.has("HCE_CARD_RESPONSE") && j.has("unionpayCardProfile")) {
				strType = "5";
			}

			if (strType.equals("0")) { // 支持脱机+联机的云卡个人化
				Gson gson = new Gson();
				personalDataBoth hce_card_response = gson.fromJson(responseStr, personalDataBoth.class);
				try {
					// The cloud number is stored before any card writes, so HceCardInitCallBack
					// can read it even if a later step fails.
					DBOftenMethod.UpdateDBData(HceAcountApply.this, hce_card_response.getCLOUDNO(), "CLOUDNO",
							"Byte[]");
					Log.e("个人化保存CLOUDNO", hce_card_response.getCLOUDNO());
				} catch (Exception e) {
					e.printStackTrace();
					mDataCallBack.onFailure(2, "操作数据库保存CLOUDNO异常-HCE云卡（脱机和联机）开卡失败，将自动调用HCE云卡注销");
					return;
				}
				// 将联机的数据写入安全模块
				if (setOlCardPersonalData(hce_card_response.getUnionpayCardProfile(), hce_card_response.getRESPCODE(),
						hce_card_response.getRESPREASON(), HceAcountApply.this)) {
					// In the combined route, the offline card write runs only after the online
					// profile has been accepted.
					try {
						// 云卡个人化
						setCardPersonalData(hce_card_response.getHCE_CARD_RESPONSE(), hce_card_response.getKEYS(),
								HceAcountApply.this, mHBApplication,hce_card_response.getCLOUDNO());// 写入安全模块
					} catch (Exception e) {
						mDataCallBack.onFailure(2, "处理联机数据失败-HCE云卡（脱机和联机）开卡失败，将自动调用HCE云卡注销");
						return;
					}
				} else {
					mDataCallBack.onFailure(2, "处理联机数据失败-HCE云卡（脱机和联机）开卡失败，将自动调用HCE云卡注销");
					return;
				}

			} else if (strType.equals("4")) { // 银联系--脱机个人化
				Gson gson = new Gson();
				// Gson maps the same JSON onto a class chosen for the route, so each class only
				// needs the fields that route reads.
				personalDataWithOffLine hce_card_response = gson.fromJson(responseStr, personalDataWithOffLine.class);
				try {
					DBOftenMethod.UpdateDBData(HceAcountApply.this, hce_card_response.getCLOUDNO(), "CLOUDNO",
							"Byte[]");
					Log.e("个人化保存CLOUDNO", hce_card_response.getCLOUDNO());
				} catch (Exception e) {
					e.printStackTrace();
					mDataCallBack.onFailure(2, "操作数据库保存CLOUDNO异常-HCE云卡（脱机）开卡失败，将自动调用HCE云卡注销");
					return;
				}
				try {
					// 云卡个人化
					setCardPersonalData(hce_card_response.getHCE_CARD_RESPONSE(), hce_card_response.getKEYS(),
							HceAcountApply.this, mHBApplication,hce_card_response.getCLOUDNO());// 写入安全模块
				} catch (Exception e) {
					mDataCallBack.onFailure(2, "处理联机数据失败-HCE云卡（脱机）开卡失败，将自动调用HCE云卡注销");
					return;
				}

			} else if (strType.equals("5")) { // 银联系--联机个人化

				Gson gson = new Gson();
				personalDataWithOnLine hce_card_response = gson.fromJson(responseStr, personalDataWithOnLine.class);
				try {
					DBOftenMethod.UpdateDBData(HceAcountApply.this, hce_card_response.getCLOUDNO(), "CLOUDNO",
							"Byte[]");
					Log.e("个人化保存CLOUDNO", hce_card_response.getCLOUDNO());
				} catch (Exception e) {
					e.printStackTrace();
					mDataCallBack.onFailure(2, "操作数据库保存CLOUDNO异常-HCE云卡（联机）开卡失败，将自动调用HCE云卡注销");
					return;
				}
				// 将联机的数据写入安全模块
				if (!setOlCardPersonalData(hce_card_response.getUnionpayCardProfile(), hce_card_response.getRESPCODE(),
						hce_card_response.getRESPREASON(), HceAcountApply.this)) {
					mDataCallBack.onFailure(2, "处理联机数据失败-HCE云卡（联机）开卡失败，将自动调用HCE云卡注销");
					return;
				}
			}
			// Reached only when no branch returned early, so every failure path has already called
			// onFailure exactly once.
			mDataCallBack.onSuccess("");

		} catch (JSONException e1) {
			e1.printStackTrace();
			// Only JSON parsing errors reach here; exceptions from Gson or the database are caught
			// inside the branches.
			mDataCallBack.onFailure(1, "6.2消息处理JSON解析异常");
		}
	}

	/**
	 * 获取IMEI
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Appends "00" to the telephony device id; a null id becomes "null00".
		String retStr = tm.getDeviceId() + "00";
		return retStr;
	}

	/**
	 * 获取MAC地址
	 */
	public String getMacAddress() {
		String MacAddress = "";
		WifiManager wifiMan = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String StrMac = wifiInfo.getMacAddress();
        // Removes the colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        String[] strr = StrMac.split(":");
        for (int i = 0; i < strr.length; i++) {
            MacAddress += strr[i];
        }
        return MacAddress;
	}

	/**
	 * 银联联机个人化
	 */
	private boolean setOlCardPersonalData(unionpayCardProfile unionpayCardProfile, String str_rescode,
			String str_resreason, Context context) {
		// Builds two JSON strings from the profile. hceCardResponse holds card details sent back
		// with the response code, and cardParam holds the profile itself. Any exception while
		// building them returns false.
		String hceCardResponse;
		String cardParam;
		olHceCardResponse receiveData;
		olCardParamResp cardParamData;

		try {
			// 填充个人化联机返回数据对象
			cardParamData = new olCardParamResp();
			cardParamData.setRespCode(str_rescode);
			cardParamData.setRespReason(str_resreason);
			cardParamData.setUnionpayCardProfile(unionpayCardProfile);
			// The notice URL is built from the application's request base URL plus
			// "lukConsumeNotice".
			cardParamData.getUnionpayCardProfile().setLukURL(HBApplication.REQURL + "lukConsumeNotice");
			
			// track2_equivalentData 前补 "000"
			String track2Temp = cardParamData.getUnionpayCardProfile().getqUICC_CP().getCP_MPP()
                    .getContactlessPaymentData().getTrack2_equivalentData();
			// Prefixes "000" to the track 2 data, so a value "6212…" becomes "0006212…". A null
			// value becomes "000null" rather than throwing.
			String newTrack2 = "000" + track2Temp;
			cardParamData.getUnionpayCardProfile().getqUICC_CP().getCP_MPP()
            .getContactlessPaymentData().setTrack2_equivalentData(newTrack2);

			// 填充个人化数据返回云端的对象
			receiveData = new olHceCardResponse();
			// The PAN and dates come from the profile argument, while the token PAN is read
			// through cardParamData.
			receiveData.setCardPan(unionpayCardProfile.getqUICC_CP().getCP_MPP().getContactlessPaymentData().getPAN());
			receiveData.setTokenPan(cardParamData.getUnionpayCardProfile().getTokenPan());
			receiveData.setExpiryDate(
					unionpayCardProfile.getqUICC_CP().getCP_MPP().getContactlessPaymentData().getApplicationExpiryDate());
			receiveData.setValidDate(unionpayCardProfile.getqUICC_CP().getCP_MPP().getContactlessPaymentData()
					.getApplicationEffectiveDate());
			// These two fields are sent as the literal text "null", not JSON null.
			receiveData.setActivationRequestURL("null");
			receiveData.setCardLogo("null");
			olHceCardResp olHceCardResp = new olHceCardResp();
			olHceCardResp.setHceCardResponse(receiveData);
			olHceCardResp.setRespCode(str_rescode);
			olHceCardResp.setRespReason(str_resreason);

			hceCardResponse = new Gson().toJson(olHceCardResp);
			cardParam = new Gson().toJson(cardParamData);
		} catch (Exception e) {
			LogWriter.getInstance().print("setOlCardPersonalData处理异常");
			return false;
		}

		// The token PAN must be accepted as the default payment card before personalization. If it
		// is refused, false is returned without personalizing.
		if (YikatongClient.setDefaultPaymentCard(context, cardParamData.getUnionpayCardProfile().getTokenPan())) {
			// 只记录长度，不输出卡数据
			Log.e("联机个人化数据", "hceCardResponse:" + hceCardResponse.length() + "cardParam:" + cardParam.length());
			return YikatongClient.hcePersonalization(context, hceCardResponse, cardParam);
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	private void setCardPersonalData(hceCardResponse hceCardResponse, List<Key> keys, Context context,
			HBApplication mHBApplication, String clound) {
		// The card module instance is initialized here and shut down at the end of this method, so
		// every command must be sent between these two points.
		EDV3App ins = EDV3App.getInstance(mHBApplication, context);
		ins.onInitService(null, context);

		// Commands are collected as hex strings and sent in list order: two selects, files 1 to 4,
		// then one command per key.
		List<String> apduList = new ArrayList<String>();
		StringBuilder cmdFile1 = new StringBuilder(
				"00d695001e00000000000000000000c17aa1c000000000001300000000201908250001"); // 写文件1
		// Left-pads the cloud number with 'F' to 20 characters to fill positions 10–30. For
		// example, "12345678901234" becomes "FFFFFF12345678901234".
		if (clound != null) {
			while (clound.length() < 20) {
				clound = "F" + clound;
			}
		}
		// Every replace uses fixed character offsets into the template. Each inserted value must
		// be exactly as wide as the span it replaces, or every later offset in the same command
		// shifts. The first 10 characters of each template are never changed.
		cmdFile1.replace(10, 30, clound); // 底层卡號
		cmdFile1.replace(30, 38, hceCardResponse.getUID()); // UID
		// ------------------------------转换CARDID
		// start-------------------------------//
		String newCardId = HandleData.appendString(hceCardResponse.getCARDID(), 8, false);
		// HandleData.appendString brings CARDID to 8 characters for span 42–50. The false flag
		// selects the same mode used for the limits below.
		cmdFile1.replace(42, 50, newCardId); // CARDID (1~8)
		// -------------------------------------end-------------------------------------//
		cmdFile1.replace(58, 66, hceCardResponse.getEXPIRYDATE()); // 有效期
		cmdFile1.replace(66, 68, hceCardResponse.getCARDSTATUS()); // 卡状态
		cmdFile1.replace(68, 70, hceCardResponse.getCARDTYPECODE()); // 卡类型

		StringBuilder cmdFile2 = new StringBuilder(
				"00d6960037000079736A3131000000000000000000000000000000313130303030320000000000000000000000000000000000000000000000000002"); // 写文件2
		// -------------------------------------start-------------------------------------//
		String hexName = HandleData.bytes2HexString(hceCardResponse.getNAME().getBytes());
		// 用户名称
		String newHexName = HandleData.appendString(hexName, 40, true);
		// The holder name is hex-encoded from its default-charset bytes and fitted to 40 hex
		// characters, which is 20 bytes.
		cmdFile2.replace(14, 54, newHexName); // 用户名称
		// -------------------------------------end-------------------------------------//
		// -------------------------------------start--------------------------------------//
		String hexCertNo = HandleData.bytes2HexString(hceCardResponse.getCERTNO().getBytes());
		// 证件号码
		String newHexCertNo = HandleData.appendString(hexCertNo, 64, true);
		// The certificate number is fitted to 64 hex characters, which is 32 bytes, filling span
		// 54–118.
		cmdFile2.replace(54, 118, newHexCertNo); // 证件号码
		// -------------------------------------end---------------------------------------//
		cmdFile2.replace(118, 120, hceCardResponse.getCERTTYPE()); // 持有人证件类型

		StringBuilder cmdFile3 = new StringBuilder("00d684001088888800001388000027100000000095"); // 写文件3
		byte[] decodedPasswd = Base64.decode(hceCardResponse.getPASSWORD(), Base64.NO_WRAP);
		// The decoded password bytes up to the first zero byte are inserted as characters into the
		// 6-character span 10–16.
		cmdFile3.replace(10, 16, getAsii(decodedPasswd)); // 密码
		// -------------------------------------start-------------------------------------//
		String initSinglimitTemp = hceCardResponse.getSINGLELIMIT();
		// Fractions are dropped before hex conversion. For example, "100.50" becomes 100, then
		// "64", then is fitted to 8 characters.
		int initSinglimit = (int) Float.valueOf(initSinglimitTemp).floatValue();
		// 十进制单笔限额转换为十六进制
		String newHexSinglimit = Integer.toHexString(initSinglimit);
		String newHexSinglimit2 = HandleData.appendString(newHexSinglimit, 8, false);
		cmdFile3.replace(16, 24, newHexSinglimit2); // 单笔限额（16-24）
		// -------------------------------------end---------------------------------------//
		// -------------------------------------start-------------------------------------//
		String initToallimitTemp = hceCardResponse.getTOTALLIMIT();
		// 十进制累计限额转换为十六进制
		int initToallimit = (int) Float.valueOf(initToallimitTemp).floatValue();
		String newHexToallimit = Integer.toHexString(initToallimit);
		String newHexToallimit2 = HandleData.appendString(newHexToallimit, 8, false);
		cmdFile3.replace(24, 32, newHexToallimit2); // 累计限额（24-32）
		// -------------------------------------end---------------------------------------//
		// check第一段
		String verifyBlock1 = cmdFile3.substring(10, 40);// 第一段到CRC，截取10~40总共30
															// 个字符
		String verifyBlock1CRC = calcuChecksum(verifyBlock1);
		// The checksum covers characters 10–40, the fields just filled, so it must be computed
		// after them and stored at 40–42.
		cmdFile3.replace(40, 42, verifyBlock1CRC); // CRC

		StringBuilder cmdFile4 = new StringBuilder("00d6850020160826000000000000000000000000bb000000000000000000000000000000ff");// 写文件4
		// The trade date fills 6 hex characters, and the two org numbers fill 8 each.
		cmdFile4.replace(10, 16, hceCardResponse.getTRANDATE()); // 交易日期
		cmdFile4.replace(50, 58, hceCardResponse.getL3ORGNO()); // 三级商户
		cmdFile4.replace(58, 66, hceCardResponse.getL2ORGNO()); // 二级商户
		// check第一段
		String verifyBlock2 = cmdFile4.substring(10, 40);
		String verifyBlock2CRC = calcuChecksum(verifyBlock2);
		cmdFile4.replace(40, 42, verifyBlock2CRC); // CRC

		// check第二段
		String verifyBlock3 = cmdFile4.substring(42, 72);
		// The second block, 42–72, starts after the first checksum, so the two checksums cover
		// separate ranges.
		String verifyBlock3CRC = calcuChecksum(verifyBlock3);
		cmdFile4.replace(72, 74, verifyBlock3CRC); // CRC

		// The two select commands must stay first so the file writes that follow have a target.
		apduList.add("00A404000E315041592E5359532E4444463032"); // 选择环境
		apduList.add("00A40000020010"); // 选择文件
		apduList.add(cmdFile1.toString());
		apduList.add(cmdFile2.toString());
		apduList.add(cmdFile3.toString());
		apduList.add(cmdFile4.toString());

		for (int i = 0; i < keys.size(); i++) {
			String keyType = keys.get(i).getTYPE();
			// The key command is "80D4" + type + index + a length marker + key. Type "3A" uses
			// marker "06", and every other type uses "10".
			if (keyType.equals("3A")) {
				String keyLength = "80D4" + keys.get(i).getTYPE() + keys.get(i).getKEYINDEX() + "06"
						+ keys.get(i).getKEY();
				apduList.add(keyLength);
			} else if (keyType.equals("27")) {
				String keyLength = "80D4" + keys.get(i).getTYPE() + keys.get(i).getKEYINDEX() + "10"
						+ keys.get(i).getKEY();
				apduList.add(keyLength);
				// 将密钥保存到sharedPreferences中
				SharedPreferences.Editor editor = context.getSharedPreferences("PurchaseKey", Context.MODE_PRIVATE)
						.edit();
				// A type "27" key is also kept in the private "PurchaseKey" preferences. A later
				// key of the same type overwrites it.
				editor.putString("PurchaseKey", keys.get(i).getKEY());
				editor.commit();
			} else {
				String keyLength = "80D4" + keys.get(i).getTYPE() + keys.get(i).getKEYINDEX() + "10"
						+ keys.get(i).getKEY();
				apduList.add(keyLength);
			}
		}
		// APDU.apdu is a single static instance that is refilled for each command.
		APDU apdu = APDU.apdu;
		for (int i = 0; i < apduList.size(); i++) {
			// 发送数据至HCE
			byte[] byCalu = HandleData.HexStringAPDU2Bytes(apduList.get(i));

			// 将发送的APDU保存到队列中（日志只记录序号，不输出密钥和密码）
			Log.i("6.2personalDataToHceCard APDU=", "#" + i);
			byte[] cmdSendToAPP = byCalu;
			// Each command is also recorded through Contents.addApduList before it is processed.
			Contents.addApduList(cmdSendToAPP);

			apdu.setBuffer(byCalu);
			// Set before every process call, because each command may change ramByte1.
			ins.ramByte1[1] = (byte) 0xA;
			ins.process(apdu, (byte) 0x01);
			// APDU.SW is read after each command and only logged; the status does not stop the
			// loop.
			byte[] results = HandleData.shortToByteArray(APDU.SW);
			Log.i("6.2personalDataToHceCard SW=", HandleData.bytesToHexString1(results));
		}
		// Deactivated and destroyed after the last command, even if some commands reported an
		// error status.
		ins.onDeactivated(0);
		ins.onDestroy();
	}
	
	/**
	 * Returns the bytes before the first zero byte as a default-charset string. For
	 * {0x31,0x32,0x00,0x33}, k reaches 1, the zero at index 2 ends the loop, and "12" is returned.
	 * With no zero byte the whole array is used, and an empty array gives "".
	 */
	public static String getAsii(byte[] tempDecoded) {
	    int k = -1;
	    for (int i = 0; i < tempDecoded.length; i++) {
	      if (tempDecoded[i] == 0) {
	        // Setting i past the end makes the loop condition fail, so the loop ends here.
	        i = tempDecoded.length + 1;//跳出这一层循环
	        continue;
	      }
	      k++;
	    }
	    return new String(tempDecoded, 0, k + 1);
	}

	/**
	 * Converts the hex text to bytes with MsgGenUtil.BCD2Bytes, reduces them to one byte with
	 * ConvertUtil.getSum, inverts it and returns it as hex. Callers place the result in a
	 * 2-character span.
	 */
	static String calcuChecksum(String data) {
		byte[] sum = new byte[1];
		sum[0] = ConvertUtil.getSum(MsgGenUtil.BCD2Bytes(data));
		// The compound assignment narrows back to a byte, so XOR with all ones flips all 8 bits.
		// For example, 0x12 becomes 0xED.
		sum[0] ^= 0xFFFFFFFF;
		String crc = MsgGenUtil.buf2hex(sum);
		return crc;
	}
}
