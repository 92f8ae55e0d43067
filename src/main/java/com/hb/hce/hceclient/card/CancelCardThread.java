/*
 * Runs one cancellation request for a tokenised card on its own thread, reporting the outcome
 * through the caller's callback via HceAsyncTasks.postCallback. It first checks that the HCE
 * library is initialized and that the arguments are present. It then builds a JSON delete request
 * from stored and device identifiers and posts it synchronously. An HTTP failure is mapped from
 * the status code, an unparsable or non-100 response reports a card error, and any thrown
 * exception reports a general error with its text.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResult;
import com.hb.hce.bean.HceCardDeleteRequest;
import com.hb.hce.bean.Response;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.net.ApiUrls;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

/**
 * 申请注销云卡
 */
class CancelCardThread extends Thread {
	private final Context appContext;
	private final String tokenPan;
	private final HCEClient.Callback callback;

	/**
	 * Only stores the values; all checks happen later in run.
	 */
	CancelCardThread(Context context, String tokenPan, HCEClient.Callback callback) {
		super();

		this.appContext = context;
		this.tokenPan = tokenPan;
		this.callback = callback;
	}

	@Override
	public void run() {

		try {
            if(!HCEClientImpl.getInstance(appContext).isInitialized()){
				Logger.logError("[申请注销云卡]HCE LIB库未初始化，不能进行后续操作!");
				return;
			}
			// 1> 判断参数
			if (null == appContext || TextUtils.isEmpty(tokenPan) || null == callback) {
				Logger.logError("[申请注销云卡]申请参数存在空值！");
				return;
			}

			// 2> 组装http交易参数
			Gson gson = new Gson();

			// The same library id goes into the request body and is also appended as the last path
			// segment of the URL.
			String hceLibId = HceConfigStore.getHceLibId(appContext);
			HceCardDeleteRequest request = new HceCardDeleteRequest();
			request.hceCardDeleteRequest = new HceCardDeleteRequest.HceCardDeleteObj();
			request.hceCardDeleteRequest.userId = DeviceInfo2.getUserId(appContext);
			request.hceCardDeleteRequest.hceLibId = hceLibId;
			request.hceCardDeleteRequest.deviceFgp = DeviceInfo2.getDeviceFingerprint(appContext);
			request.hceCardDeleteRequest.tokenPan = tokenPan;

			String reqBody = gson.toJson(request);

			// 3> 同步发送http请求
			String reqUrl = ApiUrls.cancelAccountUrl + "/" + hceLibId;
			// Blocks this worker thread until the HTTP exchange finishes, which is why this work
			// runs outside the caller's thread.
			HttpResult httpResponse = HttpRequests.sendSyncRequest(reqUrl, reqBody);

			if (!httpResponse.isSuccessful()) {
				Logger.logError("[申请注销云卡]申请注销云卡数据失败");
				HceAsyncTasks.postCallback(
						callback,
						HttpRequests.toHceError(httpResponse.getStatusCode(), httpResponse.getStatusMessage()),
						"[申请注销云卡] 网络请求失败");
				return;
			}

			// 4> 解析json串
			String respBody = httpResponse.getBody("utf-8");
			Response response = null;

			try {
				response = new Gson().fromJson(respBody, Response.class);
			} catch (Exception e) {
				Logger.logException("[申请注销云卡]解析json异常", e);
				HceAsyncTasks.postCallback(callback, HCEError.ERROR_CARD_ACTIVATE, "[申请注销云卡]解析json异常");
				return;
			}

			// Gson returns null rather than throwing when the body is empty, so that case needs
			// this separate check.
			if (null == response) {
				Logger.logError("[申请注销云卡]解析json异常");
				HceAsyncTasks.postCallback(callback, HCEError.ERROR_CARD_ACTIVATE, "[申请注销云卡]解析json异常");
				return;
			}

			// 请求成功
			if (response.respCode == 100) {
				HceAsyncTasks.postCallback(callback, HCEError.ERROR_NONE, null);
				return;
			}

			Logger.logError("[申请注销云卡]申请注销云卡数据状态码错误");
			HceAsyncTasks.postCallback(callback, HCEError.ERROR_CARD_ACTIVATE, "[申请注销云卡]申请注销云卡数据状态码错误");
			return;
		}
		catch (Exception ex){
			Logger.logException("[申请注销云卡] 异常", ex);
			HceAsyncTasks.postCallback(callback, HCEError.ERROR_GENERAL, ex.toString());
		}
	}
}
