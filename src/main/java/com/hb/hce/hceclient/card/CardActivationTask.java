/*
 * Runs cloud-card activation for one token PAN on its own thread. It reads the activation URL that
 * ActivationCodeApplyHandler stored under the token PAN plus a fixed suffix, then posts a JSON
 * request holding the HCE library id, user id, device fingerprint, token PAN and activation code,
 * and checks the synchronous reply. Each failure posts an error through
 * HceAsyncTasks.postApplicationError and stops. On success the stored URL is removed, the card
 * becomes CLOUD_CARD_ACTIVATED, and the listener gets CARD_ACTIVATED followed by ERROR_NONE. The
 * outer catch turns any unexpected exception into ERROR_CARD_ACTIVATE.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResponse2;
import com.hb.hce.bean.HCECardActivationRequest;
import com.hb.hce.bean.HCECardActivationResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

/**
 * 云卡激活 1、通过地址请求云卡激活 2、存储数据库
 * 
 * 
 */
class CardActivationTask extends Thread {

	private final Context context;
	private final HCEApplicationInterface listener;
	private final String tokenPan;
	private final String activationCode;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param tokenPan
	 * @param activationCode
	 * @param listener
	 */
	CardActivationTask(Context context, String tokenPan, String activationCode, HCEApplicationInterface listener) {
		this.context = context;
		this.tokenPan = tokenPan;
		this.activationCode = activationCode;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// When the library is not initialized the task only logs and returns, so the listener
			// receives no callback in that case.
			if (!HCEClientImpl.getInstance(context).isInitialized()) {
				Logger.debug("[云卡激活]HCE LIB库未初始化，不能进行后续操作!");
				return;
			}

			String acivatAddress = HceConfigStore.getConfig(this.context, tokenPan + "unionpay_activationProofUrl");

			// An empty value means the per-card key written after a successful activation-code
			// reply is absent for this token PAN.
			if (TextUtils.isEmpty(acivatAddress)) {

				Logger.debug("[云卡激活]云卡激活URL为空");
				HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_CARD_ACTIVATE, "[云卡激活]云卡激活URL为空", tokenPan);
				return;
			}

			HCECardActivationRequest request = new HCECardActivationRequest();
			request.hceCardActivation = new HCECardActivationRequest.HceCardActivation();
			request.hceCardActivation.hceLibId = HceConfigStore.getHceLibId(this.context);
			request.hceCardActivation.userId = DeviceInfo2.getUserId(this.context);
			request.hceCardActivation.deviceFgp = DeviceInfo2.getDeviceFingerprint(this.context);
			request.hceCardActivation.tokenPan = this.tokenPan;
			request.hceCardActivation.activationCode = this.activationCode;
			// 转换为json格式
			String paramJson = new Gson().toJson(request);

			// 发送数据
			HttpResponse2 response = HttpRequests.sendSyncRequest(acivatAddress, paramJson);
			if (!response.isSuccessful()) {
				Logger.debug("[云卡激活]请求云卡激活数据失败");
				HceAsyncTasks.postApplicationError(this.listener, HttpRequests.toHceError(response.getStatusCode(), response.getThrowable()), "[激活码申请]---网络出现异常！", tokenPan);
				return;
			}
			// 获取返回数据
			String responseString = response.getContent("utf-8");
			HCECardActivationResponse activationResponse;
			// Parsing has its own catch, so malformed JSON is reported with a parse message
			// instead of reaching the generic outer handler.
			try {
				activationResponse = new Gson().fromJson(responseString, HCECardActivationResponse.class);
			} catch (Exception e) {
				Logger.log("[云卡激活]解析json异常", e);
				HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_CARD_ACTIVATE, "[云卡激活]解析json异常", tokenPan);
				return;
			}
			// Gson returns null for an empty body, so a null result is treated the same as content
			// that fails validation.
			if (activationResponse == null || !activationResponse.validateData()) {
				Logger.debug("[云卡激活]解析json异常");
				HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_CARD_ACTIVATE, "[云卡激活]解析json异常", tokenPan);
				return;
			}

			if (activationResponse.respCode != 100) {
				Logger.debug("[云卡激活]请求云卡激活数据状态码错误");
				HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_CARD_ACTIVATE, "[云卡激活]请求云卡激活数据状态码错误", tokenPan);
				return;
			}

			if (!activationResponse.validateData()) {
				Logger.debug("[云卡激活]云卡激活数据存在空值");
				HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_CARD_ACTIVATE, "[云卡激活]云卡激活数据存在空值", tokenPan);
				return;
			}

			// The stored URL is dropped once activation succeeds. A false result is only logged,
			// so a failed removal does not stop activation.
			boolean ret = HceConfigStore.removeConfig(this.context, tokenPan + "unionpay_activationProofUrl");
			Logger.log("[云卡激活]删除云卡激活时候的地址是否成功：" + ret);

			// 修改数据状态 cloud card action completed
			CardDao.updateCardStatus(context, this.tokenPan, HCEPaymentCard.CardStatus.CLOUD_CARD_ACTIVATED);
			// 返回数据
			CardRecord card1 = new CardRecord();
			card1.setTokenPan(this.tokenPan);
			this.listener.onPaymentCardEvent(HCEApplicationInterface.PaymentCardEvent.CARD_ACTIVATED, new PaymentCardWrapper(card1));
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_NONE, "[云卡激活]云卡激活成功", tokenPan);

		} catch (Exception e) {
			Logger.log("[云卡激活]云卡激活异常", e);
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_CARD_ACTIVATE, "[云卡激活]云卡激活异常", tokenPan);
			return;
		}
	}
}
