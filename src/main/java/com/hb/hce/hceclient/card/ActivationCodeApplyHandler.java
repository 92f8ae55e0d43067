/*
 * Handles the asynchronous HTTP reply to an activation-code request for one card token PAN. It
 * reports every outcome through HceAsyncTasks.postApplicationError, and ERROR_NONE marks success.
 * When respCode is 100 it marks the card ACTIVATE_CODE_REQUESTED in CardDao, validates the payload
 * and stores the returned activation URL in HceConfigStore under the token PAN plus a fixed
 * suffix. CardActivationTask later reads and removes that same key, so this reply must succeed
 * before activation can find its URL.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hb.hce.bean.HCEActivationResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class ActivationCodeApplyHandler extends TextHttpResponseHandler {

	private final HCEApplicationInterface listener;
	private final String tokenPan;
	private final Context context;

	/**
	 * 构造函数
	 * 
	 * @param listener
	 * @param tokenPan
	 * @param context
	 */
	ActivationCodeApplyHandler(HCEApplicationInterface listener, String tokenPan, Context context) {
		this.listener = listener;
		this.tokenPan = tokenPan;
		this.context = context;
	}

	/*************************************************************************************
	 * HttpClient回调接口
	 *************************************************************************************/

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Logger.log(throwable);
		// Maps the HTTP status and throwable into an HCEError, so a network failure reaches the
		// listener with a typed code as well as the log entry.
		HCEError error = HttpRequests.toHceError(statusCode, throwable);
		HceAsyncTasks.postApplicationError(this.listener, error, "[激活码申请]---访问网络的时候发生了错误！", tokenPan);

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Logger.debug("激活码申请下行报文：" + responseString);

		if (TextUtils.isEmpty(responseString)) {
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[激活码申请]---服务端返回数据有错误（空值）！", tokenPan);

			return;
		}

		try {
			HCEActivationResponse response = new Gson().fromJson(responseString, HCEActivationResponse.class);
			// Only respCode 100 counts as success; any other code is reported as
			// ERROR_CARD_ACTIVATION_CODE_APPLY without further checks.
			if (response.respCode == 100) {
				// 更新卡状态
				CardDao.updateCardStatus(context, tokenPan, HCEPaymentCard.CardStatus.ACTIVATE_CODE_REQUESTED);

				if (!HCEActivationResponse.validateData(response)) {
					HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[激活码申请]---存储数据库时字段存在空值！", tokenPan);

					return;
				}

				// The key is the token PAN followed by a fixed suffix, so each card keeps its own
				// URL; CardActivationTask builds the identical key to read it and to remove it.
				String activationUrl = tokenPan + "unionpay_activationProofUrl";
				if (!HceConfigStore.setConfig(context, activationUrl, response.hceActivationResponse.cardActivationUrl)) {
					HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[激活码申请]---存储数据库失败了！", tokenPan);

					return;
				}

				// The card is reloaded after the status update, so the event carries the stored
				// record rather than one built locally.
				CardRecord card = CardDao.getCardByTokenPan(this.context, tokenPan);

				this.listener.onPaymentCardEvent(HCEApplicationInterface.PaymentCardEvent.CARD_ACTIVATION_CODE_APPLIED, new PaymentCardWrapper(card));

				HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_NONE, "[激活码申请]---激活码申请成功！", tokenPan);

			} else {
				HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_CARD_ACTIVATION_CODE_APPLY, "[激活码申请]---激活码申请失败！", tokenPan);
			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			HceAsyncTasks.postApplicationError(this.listener, HCEError.ERROR_DATA, "[激活码申请]---解析json的时候出现了异常！", tokenPan);
		}
	}
}
