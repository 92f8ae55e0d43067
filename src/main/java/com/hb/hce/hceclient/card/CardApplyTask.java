/*
 * Applies for a cloud card. It validates the caller's HCEApplyCardInformation, builds an
 * HCECardApplyRequest with device identifiers and card holder details, sends it synchronously to
 * the card-request URL from HceConfigStore, and saves the reply through CardDao. Checks run in a
 * fixed order: inputs, library initialization, card number, card type, expiry format, URL, HTTP
 * status, body, JSON, respCode and field validation. Most failures post an error with a null token
 * PAN and stop. On success the listener gets CARD_ADDED with the saved record, then ERROR_NONE
 * carrying the new token PAN that the later activation steps key on.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResponse2;
import com.hb.hce.bean.HCECardApplyRequest;
import com.hb.hce.bean.HCECardApplyResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

class CardApplyTask implements Runnable {
	private final Context context;
	private final HCEApplyCardInformation applyInfo;
	private final HCEApplicationInterface listener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param applyInfo
	 * @param listener
	 */
	CardApplyTask(Context context, HCEApplyCardInformation applyInfo, HCEApplicationInterface listener) {
		this.context = context;
		this.applyInfo = applyInfo;
		this.listener = listener;
	}

	@Override
	public void run() {
		// With a null context, info or listener nothing can be reported, so the task only logs and
		// returns without any callback.
		if (this.context == null || this.applyInfo == null || this.listener == null) {
			Logger.log("[云卡申请]mContext、info或者listener为空！");
			return;
		}

		if (!HCEClientImpl.getInstance(context).isInitialized()) {
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_NOT_INITIALIZED, "[云卡申请]安全库没有初始化，不能进行后续操作！", null);
			return;
		}

		if (TextUtils.isEmpty(applyInfo.cardPan)) {
			Logger.log("[云卡申请]银行卡号不能为空！");
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]银行卡号不能为空！", null);
			return;
		}
		if (applyInfo.cardType == null) {
			Logger.log("[云卡申请]申请卡片类型不能为空！");
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]申请卡片类型不能为空！", null);
			return;
		}

		HCECardApplyRequest.HCECardApplyObj hceCardApply = new HCECardApplyRequest.HCECardApplyObj();
		hceCardApply.userId = DeviceInfo2.getUserId(context);
		hceCardApply.hceLibId = HceConfigStore.getHceLibId(context);
		hceCardApply.deviceFgp = DeviceInfo2.getDeviceFingerprint(context);
		hceCardApply.requestInfo = new HCECardApplyRequest.HCECardApplyObj.RequestInfo();
		hceCardApply.requestInfo.cardPan = this.applyInfo.cardPan;
		// The verification number sent depends on card type: PBOC_DEBIT uses
		// debitVerificationNumber, and PBOC_CREDIT uses creditVerificationNumber. Any other type
		// is rejected with ERROR_DATA before any network call.
		if (HCEPaymentCard.CardType.PBOC_DEBIT.equals(this.applyInfo.cardType)) {
			hceCardApply.requestInfo.verificationNumber = this.applyInfo.debitVerificationNumber;
		} else if (HCEPaymentCard.CardType.PBOC_CREDIT.equals(this.applyInfo.cardType)) {
			hceCardApply.requestInfo.verificationNumber = this.applyInfo.creditVerificationNumber;
		} else {
			Logger.log("[云卡申请]现在云卡申请只支持PBOC借记卡和贷记卡，其他类型卡片暂时不能申请");
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]现在云卡申请只支持PBOC借记卡和贷记卡，其他类型卡片暂时不能申请", null);
			return;
		}
		hceCardApply.requestInfo.cardHolderName = this.applyInfo.cardHolderName;
		// The expiry date is optional. When present it must be exactly eight digits, as in
		// YYYYMMDD, so a value with separators or only six digits is rejected. The regex counts
		// digits only and does not check that month or day are in range.
		if (!TextUtils.isEmpty(this.applyInfo.expiryDate)) {
			if (!this.applyInfo.expiryDate.matches("[0-9]{4}[0-9]{2}[0-9]{2}")) {
				Logger.log("[云卡申请]过期时间格式错误（YYYYMMDD）");
				HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]过期时间格式错误（YYYYMMDD）", null);
				return;
			}
			hceCardApply.requestInfo.expiryDate = this.applyInfo.expiryDate;
		}
		hceCardApply.requestInfo.cardHolderID = this.applyInfo.cardHolderID;
		// The ID type is optional and is sent as its string form only when set; otherwise the
		// field stays null.
		if (this.applyInfo.cardHolderIDType != null) {
			hceCardApply.requestInfo.cardHolderIDType = this.applyInfo.cardHolderIDType.toString();
		}
		hceCardApply.requestInfo.mailBox = this.applyInfo.mailBox;
		hceCardApply.requestInfo.phoneNo = this.applyInfo.phoneNo;

		HCECardApplyRequest request = new HCECardApplyRequest();
		request.hceCardRequest = hceCardApply;

		// The request URL is a single global config entry, unlike the per-card activation URL
		// keyed by token PAN.
		String url = HceConfigStore.getConfig(this.context, "unionpay_cardRequestUrl");
		if (TextUtils.isEmpty(url)) {
			Logger.log("[云卡申请]云卡申请url为空");
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]云卡申请url为空", null);
			return;
		}

		HttpResponse2 response = HttpRequests.sendSyncRequest(url, new Gson().toJson(request));
		// Any unsuccessful HTTP response ends the task with ERROR_DATA, the same code used for
		// input and parsing faults.
		if (!response.isSuccessful()) {
			Logger.log("[云卡申请]云卡申请网络请求失败");
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]云卡申请网络请求失败", null);
			return;
		}

		String responseString = response.getContent("utf-8");
		if (TextUtils.isEmpty(responseString)) {
			Logger.log("[云卡申请]云卡申请返回数据为空");
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]云卡申请返回数据为空", null);
			return;
		}

		HCECardApplyResponse hceCardApplyResponse;
		try {
			hceCardApplyResponse = new Gson().fromJson(responseString, HCECardApplyResponse.class);
		} catch (Exception e) {
			Logger.log("[云卡申请]解析json异常", e);
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]解析json异常", null);
			return;
		}
		if (hceCardApplyResponse == null) {
			Logger.log("[云卡申请]解析json异常");
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]解析json异常", null);
			return;
		}
		// respCode is checked before validateData, so a non-100 reply is reported with its code
		// even if its fields are incomplete.
		if (hceCardApplyResponse.respCode != 100) {
			Logger.log("[云卡申请]云卡申请返回数据状态码错误，respCode=" + hceCardApplyResponse.respCode + "，respReason=" + hceCardApplyResponse.respReason);
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]云卡申请返回数据状态码错误：" + hceCardApplyResponse.respCode, null);
			return;
		}
		if (!hceCardApplyResponse.validateData()) {
			Logger.log("[云卡申请]云卡申请返回数据存在空值");
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[云卡申请]云卡申请返回数据存在空值", null);
			return;
		}
		// The card type string is saved together with the server reply. The record is then
		// reloaded by the returned token PAN, so the CARD_ADDED event carries what was stored.
		if (CardDao.saveApplyResponse(this.context, hceCardApplyResponse.hceCardResponse, applyInfo.cardType.toString())) {
			Logger.log("[云卡申请]云卡申请成功");
			CardRecord cr = CardDao.getCardByTokenPan(this.context, hceCardApplyResponse.hceCardResponse.tokenPan);
			this.listener.onPaymentCardEvent(HCEApplicationInterface.PaymentCardEvent.CARD_ADDED, new PaymentCardWrapper(cr));
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_NONE, "[云卡申请]云卡申请成功", hceCardApplyResponse.hceCardResponse.tokenPan);
		} else {
			Logger.log("[云卡申请]云卡申请数据库存储数据失败");
			// A storage failure is the only path in this task that reports ERROR_CARD_APPLY.
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_CARD_APPLY, "[云卡申请]云卡申请数据库存储数据失败", null);
		}
	}

}
