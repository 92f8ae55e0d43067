/*
 * Handles a server push message in two steps: procPushMsg posts the push request and fetches the
 * message detail over HTTP, then process reads the reply and acts on it. A reply with limited-use
 * keys stores offline keys through EDV3APPFactory and hands online keys to YikatongClient. A card
 * update reply sends command strings into the in-app EDV3App and reports the new state to
 * YikatongClient. Either outcome reaches the DataCallBack saved by procPushMsg, so process relies
 * on the fields that procPushMsg sets first. The two personalisation helpers build command or JSON
 * payloads for a card profile in the same way.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.hb.hce.hceclient.YikatongClient;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3APPFactory;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3App;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.Key;
import com.seltarix.icm.hcelib.hce.bean.LUKDownloadRsp;
import com.seltarix.icm.hcelib.hce.bean.OnlineUICC_LUK;
import com.seltarix.icm.hcelib.hce.bean.PushMsgDetailReq;
import com.seltarix.icm.hcelib.hce.bean.UICC_LUK;
import com.seltarix.icm.hcelib.hce.bean.hceCardResponse;
import com.seltarix.icm.hcelib.hce.bean.olCardParamResp;
import com.seltarix.icm.hcelib.hce.bean.olHceCardResp;
import com.seltarix.icm.hcelib.hce.bean.olHceCardResponse;
import com.seltarix.icm.hcelib.hce.bean.olLukResponse;
import com.seltarix.icm.hcelib.hce.bean.olUnionpayCardLimitedUseKeys;
import com.seltarix.icm.hcelib.hce.bean.stateValidDateUpdate;
import com.seltarix.icm.hcelib.hce.bean.unionpayCardProfile;
import com.seltarix.icm.hcelib.util.Contents;
import com.seltarix.icm.hcelib.util.ConvertUtil;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.nczyxy.util.MsgGenUtil;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javacard.framework.APDU;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dealing with push messages
 */
@SuppressLint("DefaultLocale")
public class PushMsgProcessor {

	/**
	 * Log tag used for all android.util.Log output in this class.
	 */
	private static final String TAG = "PushMsgProcess";
	/**
	 * Set by each procPushMsg call and read later by process and by the personalisation helpers,
	 * so a second call replaces the values the first one's callback will use.
	 */
	private Context mContext;
	private HBApplication mHBApplication;
	/**
	 * Receives the single outcome of a push: process either calls onFailure with a code and
	 * reason, or onSuccess with "msgId#type".
	 */
	private CallbackAggregation.DataCallBack callBack;

	public PushMsgProcessor() {

	}


	public void procPushMsg(HBApplication application, Context context, PushMsgDetailReq detailReq, CallbackAggregation.DataCallBack callback) {
		this.mContext = context;
		this.mHBApplication = application;
		// Captured as final so the anonymous HTTP handler can pass it to process, where it becomes
		// the prefix of the success string.
		final String RNS_MSGID = detailReq.getCardRMSessionSetup().getRNS_MsgID();
		this.callBack = callback;

		Gson gson = new Gson(); // 创建gson对象
		// 将java对象转换为json串
		String jsonStr = gson.toJson(detailReq);
		Log.d(TAG, "Get push message request data：" + jsonStr);
		// Fails with code 12 before any network call when there is no context or the serialized
		// request is empty.
		if (mContext == null || TextUtils.isEmpty(jsonStr)) {
			callback.onFailure(12,"上送数据时，context为null或拼接Json串异常");
			return;
		}
		// The endpoint is the session-setup URL with the library ID appended as a path segment,
		// and the request body is the full detail request as JSON.
		AsyncHttpHelper.getInstance().post(mContext, GlobalInfo.URL_CARDRMSESSIONSETUP + "/" + HBApplication.getLibID(), jsonStr, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String detailJson = new String(responseBody);
				Log.d(TAG, "push message detail info received, length---->" + detailJson.length());
				Gson gson = new Gson(); // 创建gson对象
				// Parses loosely as a map only to look for a RETCODE sentinel; the raw body, not
				// this map, goes on to process.
				Map<String,String> map = gson.fromJson(detailJson, Map.class);
				String code = map.get("RETCODE");
				// A RETCODE of "FFFFFFF" means the server refused the detail, and this is reported
				// as the same 404 used for transport failure.
				if (code != null && code.equals("FFFFFFF")) {
					callback.onFailure(404, "error retrieve push message detail");
				} else {
					PushMsgProcessor.this.process(detailJson, RNS_MSGID);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// HTTP errors never reach process; the status code goes only to the log, and the
				// callback gets a fixed 404.
				Log.e(TAG, "message detail info failed to retrieve with error code---->" + statusCode);
				callback.onFailure(404, "error retrieve push message detail");
			}

		});
	}

	private void process(String jsonRsp, String RNS_MSGID) {
		// Null is counted as length 0 so the length can be logged before the empty check below.
		int rspLength = jsonRsp == null ? 0 : jsonRsp.length();
		LogWriter.getInstance().print("6.2推送消息请求响应，长度：" + rspLength);

		Log.d(TAG, "6.2推送消息请求响应，长度：" + rspLength);

		// Stays "0" for a reply that carries neither known payload; such a message is still
		// acknowledged below as "msgId#0".
		String msgType = "0";		//消息类型
		// 判断json串是否为空
		if (TextUtils.isEmpty(jsonRsp)) {
			callBack.onFailure(1, "6.2推送消息返回数据异常");
			return;
		}

		try {
			JSONObject respJson = new JSONObject(jsonRsp);
			Object respCode = respJson.get("RESPCODE");
			// Any RESPCODE other than "100" stops processing. A reply with no RESPCODE key makes
			// get throw JSONException, which is handled by the catch at the end.
			if (!respCode.equals("100")) {
				callBack.onFailure(1, "6.2消息处理并请求的服务端返回数据异常,respCode=" + respCode);
				return;
			}
			//判断json中是否包含 unionpayCardLimitedUseKeys 内容 判断是脱联或联机消息类型 0 为自定义消息，无需客户端处理
			if (respJson.has("unionpayCardLimitedUseKeys")) {
				msgType = "1";
			} else if (respJson.has("hceCardUpdateResponse".toUpperCase())) {
				msgType = "3";
			}

			boolean result = false;
			//进行相应的处理
			if (msgType.equals("1")) {
				Gson gson = new Gson(); // 创建gson对象
				LUKDownloadRsp mLUKDownloadRsp = gson.fromJson(jsonRsp, LUKDownloadRsp.class);
				ArrayList<UICC_LUK> qUICC_LUKs = (ArrayList<UICC_LUK>) mLUKDownloadRsp.getUnionpayCardLimitedUseKeys().getqUICC_LUKs();
				ArrayList<OnlineUICC_LUK> qUICC_LUKsTemp = new ArrayList<OnlineUICC_LUK>();
				String OrgId = mLUKDownloadRsp.getUnionpayCardLimitedUseKeys().getOrgId();
				String TokenPan = mLUKDownloadRsp.getUnionpayCardLimitedUseKeys().getTokenPan();

				for (int i = 0; i < qUICC_LUKs.size(); i++) {
					// Keys with INDEX "1" are stored one by one as offline purchase keys, keys
					// with INDEX "2" are gathered for one online call, and any other index is
					// skipped.
					if (qUICC_LUKs.get(i).getINDEX().equalsIgnoreCase("1")) {
						LogWriter.getInstance().print("处理脱机消费密钥开始");
						try {
							// The key tag is "20" plus the last six characters of LUK_ID, so
							// "K0001251231" gives "20251231". The first save that fails or throws
							// ends processing, but keys saved before it stay saved.
							if (!EDV3APPFactory.UpdatePurchaseKey(mHBApplication, mContext, "20" + qUICC_LUKs.get(i).getLUK_ID().substring(qUICC_LUKs.get(i).getLUK_ID().length() - 6),
									qUICC_LUKs.get(i).getLUK(),"03",OrgId,TokenPan)) {
								Log.e(TAG, "保存LUK下载中的脱机密钥失败");
								LogWriter.getInstance().print("处理脱机消费密钥失败");
								callBack.onFailure(1, "脱机LUK保存失败,时间：" + "20" + qUICC_LUKs.get(i).getLUK_ID().substring(qUICC_LUKs.get(i).getLUK_ID().length() - 6));
								return;
							}
						} catch (Exception e) {
							Log.e(TAG, "保存LUK下载中的脱机密钥失败");
							LogWriter.getInstance().print("处理脱机消费密钥失败");
							callBack.onFailure(1, "脱机LUK保存失败,时间：" + "20" + qUICC_LUKs.get(i).getLUK_ID().substring(qUICC_LUKs.get(i).getLUK_ID().length() - 6));
							e.printStackTrace();
							return;
						}
					} else if (qUICC_LUKs.get(i).getINDEX().equalsIgnoreCase("2")) {
						OnlineUICC_LUK mOnlineUICC_LUK = new OnlineUICC_LUK();
						mOnlineUICC_LUK.setLUK(qUICC_LUKs.get(i).getLUK());
						mOnlineUICC_LUK.setLUK_ID(qUICC_LUKs.get(i).getLUK_ID());
						qUICC_LUKsTemp.add(mOnlineUICC_LUK);
					}
				}

				// With no online keys, control falls through to the shared success call at the
				// end. With online keys, both branches below return, so the outcome of
				// hceLukDownload decides the callback.
				if (!qUICC_LUKsTemp.isEmpty()) {
					LogWriter.getInstance().print("处理联机消费密钥");
					olUnionpayCardLimitedUseKeys unionpayCardLimitedUseKeys = new olUnionpayCardLimitedUseKeys();
					unionpayCardLimitedUseKeys.setqUICC_LUKs(qUICC_LUKsTemp);
					// The literal string "null" is stored, not a Java null.
					unionpayCardLimitedUseKeys.setActivationProofURL("null");
					unionpayCardLimitedUseKeys.setTokenPan(mLUKDownloadRsp.getUnionpayCardLimitedUseKeys().getTokenPan());
					olLukResponse olLukResponse = new olLukResponse();
					olLukResponse.setRespCode(mLUKDownloadRsp.getRESPCODE());
					olLukResponse.setRespReason(mLUKDownloadRsp.getRESPREASON());
					olLukResponse.setUnionpayCardLimitedUseKeys(unionpayCardLimitedUseKeys);

					// The online keys are sent as one JSON object that reuses the reply's
					// RESPCODE, RESPREASON and TokenPan.
					result = YikatongClient.hceLukDownload(mContext, new Gson().toJson(olLukResponse, olLukResponse.class));
					if (result) {
						Log.d(TAG, "更新联机密钥成功");
						LogWriter.getInstance().print("处理联机消费密钥成功");
						callBack.onSuccess(RNS_MSGID + "#" + msgType);
						return;
					} else {
						Log.e(TAG, "保存LUK下载中的联机密钥失败");
						LogWriter.getInstance().print("处理联机消费密钥失败");
						callBack.onFailure(1, "保存LUK下载中的联机密钥失败");
						return;
					}
				}
			} else if (msgType.equals("3")) {

				Gson gson = new Gson(); // 创建gson对象
				stateValidDateUpdate mstateValidDateUpdate = gson.fromJson(jsonRsp, stateValidDateUpdate.class);
				// All commands in the loop below run between onInitService and
				// onDeactivated/onDestroy on the same instance.
				EDV3App edv3App = EDV3App.getInstance(mHBApplication, mContext);
				edv3App.onInitService(null, mContext);
				List<String> personalApdu = new ArrayList<>();
				personalApdu.add("00A404000E" + "315041592E5359532E4444463032");
				personalApdu.add("00A40000020010");
				personalApdu.add("00A40000020015");
				// This update writes 5 bytes at offset 0x18 of the selected file (validity, then state), so validDate
				// plus STATUS must total 10 hex characters.
				personalApdu.add("00d6001805" + mstateValidDateUpdate.getHceCardUpdateResponse().getValidDate() + mstateValidDateUpdate.getHceCardUpdateResponse().getSTATUS());
				// One shared APDU object is reused: each iteration points its buffer at the next
				// command bytes before calling process.
				APDU apdu = APDU.apdu;
				byte[] apduBytes;
				for (int i = 0; i < personalApdu.size(); i++) {
					apduBytes = HandleData.HexStringAPDU2Bytes(personalApdu.get(i));
					Log.d(TAG, "6.2状态有效期更新 APDU=" + HandleData.bytesToHexString1(apduBytes));
					// Every command sent is also added to Contents' APDU list before it runs.
					Contents.addApduList(apduBytes);
					apdu.setBuffer(apduBytes);
					edv3App.ramByte1[1] = 10;
					edv3App.process(apdu, (byte) 1);
					// The status word is only logged, so a failing command does not stop the loop
					// or change the reported result.
					Log.i("6.2personalDataToHceCard SW=", HandleData.bytesToHexString1(HandleData.shortToByteArray(APDU.SW)));
				}
				edv3App.onDeactivated(0);
				edv3App.onDestroy();
				// STATUS must be a decimal integer string here. A non-numeric value throws
				// NumberFormatException, which the JSONException catch does not handle.
				result = YikatongClient.hceCardStatusUpdate(mContext, mstateValidDateUpdate.getHceCardUpdateResponse().getCloudNo(), Integer.parseInt(mstateValidDateUpdate.getHceCardUpdateResponse().getSTATUS()),
						mstateValidDateUpdate.getHceCardUpdateResponse().getValidDate());
				if (!result) {
					callBack.onFailure(1, "6.2消息处理并请求的联机状态有效期更新处理失败,respCode=" + respCode);
					return;
				}
			}
			callBack.onSuccess(RNS_MSGID + "#" + msgType);
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.onFailure(1, "6.2消息处理JSON解析异常");
		}
	}

	/**
	 * Builds the card-parameter and card-response JSON from one profile, makes its token the
	 * default payment card, and only then personalises. It returns false if building throws or
	 * either client call fails.
	 */
	private boolean setOlCardPersonalData(unionpayCardProfile unionpayCardProfile, String respcode, String respreason, Context context) {
		String hceCardResponseJson;
		String cardParamJson;
		olCardParamResp olCardParamResp;
		try {
			olCardParamResp = new olCardParamResp();
			olCardParamResp.setRespCode(respcode);
			olCardParamResp.setRespReason(respreason);
			olCardParamResp.setUnionpayCardProfile(unionpayCardProfile);
			// Points the profile's LUK notification at the app's request URL, so it changes the
			// profile object the caller passed in.
			olCardParamResp.getUnionpayCardProfile().setLukURL(HBApplication.REQURL + "lukConsumeNotice");
			String tempEqData = olCardParamResp.getUnionpayCardProfile().getqUICC_CP().getCP_MPP().getContactlessPaymentData().getTrack2_equivalentData();
			// Prefixes the track-2 equivalent data with "000" before serialisation; the card
			// response built next reads the PAN and dates from the same profile.
			olCardParamResp.getUnionpayCardProfile().getqUICC_CP().getCP_MPP().getContactlessPaymentData().setTrack2_equivalentData("000" + tempEqData);
			olHceCardResponse olHceCardResponse = new olHceCardResponse();
			olHceCardResponse.setCardPan(unionpayCardProfile.getqUICC_CP().getCP_MPP().getContactlessPaymentData().getPAN());
			olHceCardResponse.setTokenPan(olCardParamResp.getUnionpayCardProfile().getTokenPan());
			olHceCardResponse.setExpiryDate(unionpayCardProfile.getqUICC_CP().getCP_MPP().getContactlessPaymentData().getApplicationExpiryDate());
			olHceCardResponse.setValidDate(unionpayCardProfile.getqUICC_CP().getCP_MPP().getContactlessPaymentData().getApplicationEffectiveDate());
			olHceCardResponse.setActivationRequestURL("null");
			olHceCardResponse.setCardLogo("null");
			olHceCardResp olHceCardResp = new olHceCardResp();
			olHceCardResp.setHceCardResponse(olHceCardResponse);
			olHceCardResp.setRespCode(respcode);
			olHceCardResp.setRespReason(respreason);
			hceCardResponseJson = new Gson().toJson(olHceCardResp);
			cardParamJson = new Gson().toJson(olCardParamResp);
		} catch (Exception e) {
			LogWriter.getInstance().print("setOlCardPersonalData处理异常");
			return false;
		}
		// Personalisation is only tried after the default-card switch succeeds.
		if (YikatongClient.setDefaultPaymentCard(context, olCardParamResp.getUnionpayCardProfile().getTokenPan())) {
			Log.e("联机个人化数据", "hceCardResponse length:" + hceCardResponseJson.length()
					+ " cardParam length:" + cardParamJson.length());
			return YikatongClient.hcePersonalization(context, hceCardResponseJson, cardParamJson);
		}
		return false;
	}

	//脱机个人化
	@SuppressLint("NewApi")
	private void setCardPersonalData(hceCardResponse msg, List<Key> keyList, Context context, HBApplication hbApplication) {
		// Writes offline card data by filling fixed hex command templates with fields from msg and
		// running each one through EDV3App. Offsets are hex-character positions, so each
		// replacement must be exactly as wide as its span or later fields shift against the fixed
		// length byte in the header.
		EDV3App edv3App = EDV3App.getInstance(mHBApplication, context);
		edv3App.onInitService(null, context);
		List<String> personalApdu = new ArrayList<>();
		StringBuilder builder = new StringBuilder("00d695001e00000000000000000000c17aa1c000000000001300000000201908250001");
		// UID fills 8 hex characters (4 bytes); CARDID is passed through appendString with width
		// 8, and EXPIRYDATE, CARDSTATUS and CARDTYPECODE are inserted as given.
		builder.replace(30, 38, msg.getUID());
		builder.replace(42, 50, HandleData.appendString(msg.getCARDID(), 8, false));
		builder.replace(58, 66, msg.getEXPIRYDATE());
		builder.replace(66, 68, msg.getCARDSTATUS());
		builder.replace(68, 70, msg.getCARDTYPECODE());
		StringBuilder builder1 = new StringBuilder("00d6960037000079736A3131000000000000000000000000000000313130303030320000000000000000000000000000000000000000000000000002");
		// Name and ID number are turned into hex of their platform-default bytes and passed to
		// appendString with widths of 40 and 64 hex characters.
		builder1.replace(14, 54, HandleData.appendString(HandleData.bytes2HexString(msg.getNAME().getBytes()), 40, true));
		builder1.replace(54, 118, HandleData.appendString(HandleData.bytes2HexString(msg.getCERTNO().getBytes()), 64, true));
		builder1.replace(118, 120, msg.getCERTTYPE());
		StringBuilder builder2 = new StringBuilder("00d684001088888800001388000027100000000095");
		// The password is Base64-decoded and cut at its first zero byte; its text must be exactly
		// 6 characters to keep the template width.
		builder2.replace(10, 16, getAsii(Base64.decode(msg.getPASSWORD(), Base64.NO_WRAP)));
		// Limits are parsed as floats and cut to integers before hex conversion, so "100.50"
		// becomes 100, then "64", which appendString takes to width 8.
		builder2.replace(16, 24, HandleData.appendString(Integer.toHexString((int) Float.valueOf(msg.getSINGLELIMIT()).floatValue()), 8, false));
		builder2.replace(24, 32, HandleData.appendString(Integer.toHexString((int) Float.valueOf(msg.getTOTALLIMIT()).floatValue()), 8, false));
		// The checksum covers the 15 data bytes in hex positions 10 to 40 and is written after
		// them, so it must be computed after the fields it covers are filled in.
		builder2.replace(40, 42, calcuChecksum(builder2.substring(10, 40)));                            //checksum 校验和
		StringBuilder builder3 = new StringBuilder("00d6850020160826000000000000000000000000bb000000000000000000000000000000ff");
		builder3.replace(10, 16, msg.getTRANDATE());//交易记录交易日期
		builder3.replace(40, 42, calcuChecksum(builder3.substring(10, 40)));        //校验和
		personalApdu.add("00A404000E" + "315041592E5359532E4444463032");
		personalApdu.add("00A40000020010");
		personalApdu.add(builder.toString());//卡基本信息
		personalApdu.add(builder1.toString());//持有人基本信息
		personalApdu.add(builder2.toString());//卡限制信息
		personalApdu.add(builder3.toString());//交易记录

		// Each key becomes one command of the form "80D4" + TYPE + KEYINDEX + length + KEY. Type
		// "3A" uses length "06" and every other type uses "10".
		for (int i = 0; i < keyList.size(); i++) {
			String type = keyList.get(i).getTYPE();
			if (type.equals("3A")) {//TACIAC 的密钥
				personalApdu.add("80D4" + keyList.get(i).getTYPE() + keyList.get(i).getKEYINDEX() + "06" + keyList.get(i).getKEY());
			} else if (type.equals("27")) {
				personalApdu.add("80D4" + keyList.get(i).getTYPE() + keyList.get(i).getKEYINDEX() + "10" + keyList.get(i).getKEY());
				// The type "27" key is also saved in the "PurchaseKey" preferences; commit writes
				// it synchronously before the commands are run.
				SharedPreferences.Editor editor = context.getSharedPreferences("PurchaseKey", Context.MODE_PRIVATE).edit();
				editor.putString("PurchaseKey", keyList.get(i).getKEY());
				editor.commit();
			} else {
				personalApdu.add("80D4" + keyList.get(i).getTYPE() + keyList.get(i).getKEYINDEX() + "10" + keyList.get(i).getKEY());
			}
		}
		APDU apdu = APDU.apdu;
		byte[] apduBytes;
		for (int i = 0; i < personalApdu.size(); i++) {
			apduBytes = HandleData.HexStringAPDU2Bytes(personalApdu.get(i));
			// Only the first four bytes are logged, and Math.min keeps copyOf from padding a
			// shorter array.
			Log.i("6.2personalDataToHceCard APDU header=", HandleData.bytesToHexString1(Arrays.copyOf(apduBytes, Math.min(4, apduBytes.length))));
			Contents.addApduList(apduBytes);
			apdu.setBuffer(apduBytes);
			edv3App.ramByte1[1] = 10;
			edv3App.process(apdu, (byte) 1);
			Log.i("6.2personalDataToHceCard SW=", HandleData.bytesToHexString1(HandleData.shortToByteArray(APDU.SW)));
		}
		edv3App.onDeactivated(0);
		edv3App.onDestroy();
	}

	/**
	 * Returns the text before the first zero byte, decoded with the platform charset. For example,
	 * {0x31,0x32,0x00,0x33} gives "12", and an array with no zero byte is decoded whole.
	 */
	public static String getAsii(byte[] authority) {
		int i = 0;
		for (; i < authority.length; i++) {
			if (authority[i] == 0)
				break;
		}
		return new String(authority, 0, i);
	}

	/**
	 * Sums the bytes of the hex string through ConvertUtil.getSum and inverts the sum: XOR with
	 * 0xFF turns a sum of 0x12 into 0xED, which is returned as hex text.
	 */
	static String calcuChecksum(String cardLimitInfo) {
		byte[] b = {ConvertUtil.getSum(MsgGenUtil.BCD2Bytes(cardLimitInfo))};
		byte[] a = new byte[1];
		a[0] = (byte) 0xFF;
		b[0] = (byte) (b[0] ^ a[0]);
		return MsgGenUtil.buf2hex(b);
	}
}
