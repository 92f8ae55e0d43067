/*
 * Starts card apply, card cancellation and card activation on new threads, and sends
 * activation-code requests through HttpRequests. Errors detected here are posted to callbacks
 * through one Handler on the main looper. The activation-code request checks initialization and
 * builds its request on the calling thread, then hands the network call and its result handling to
 * ActivationCodeApplyHandler.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hb.hce.bean.HCEActivationRequest;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

public class HceAsyncTasks
{
  /**
   * Created once when the class loads and bound to the main looper, so every callback posted
   * through it runs on the UI thread.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static final void applyCard(Context context, HCEApplyCardInformation cardInformation, HCEApplicationInterface callback) {
    new Thread(new CardApplyTask(context, cardInformation, callback)).start();
  }

  public static final void requestActivationCode(Context context, String tokenPan, HCEApplicationInterface callback) {
    // Even though this failure is found on the calling thread, the error is still posted, so the
    // callback always runs on the main thread.
    if (!HCEClientImpl.getInstance(context).isInitialized()) {
      postApplicationError(callback, HCEError.ERROR_NOT_INITIALIZED, "[激活码申请]---hce初始化失败", tokenPan);
      return;
    }
    HCEActivationRequest param = new HCEActivationRequest();
    param.hceActivationRequest = new HCEActivationRequest.HceActivationRequest();
    param.hceActivationRequest.hceLibId = HceConfigStore.getHceLibId(context);
    param.hceActivationRequest.userId = DeviceInfo2.getUserId(context);
    param.hceActivationRequest.deviceFgp = DeviceInfo2.getDeviceFingerprint(context);
    param.hceActivationRequest.tokenPan = tokenPan;
    StringBuilder sb = new StringBuilder();
    sb.append("url :");
    sb.append("unionpay_activationRequestUrl");
    Logger.debug(sb.toString());
    // The config key is the tokenPan followed by a fixed suffix, so each card has its own URL. For
    // example, tokenPan "123" reads key "123unionpay_activationRequestUrl".
    String url = HceConfigStore.getConfig(context, String.valueOf(tokenPan) + "unionpay_activationRequestUrl");
    StringBuilder sb2 = new StringBuilder();
    sb2.append("activationRequestUrl   is ：");
    sb2.append(url);
    Logger.debug(sb2.toString());
    // A missing URL reports a data error instead of sending a request.
    if (url != null) {
      HttpRequests.postActivationRequest(context, url, param, new ActivationCodeApplyHandler(callback, tokenPan, context));
    }
    else {
      postApplicationError(callback, HCEError.ERROR_DATA, "[激活码申请]---获取激活码申请的链接地址为空！", tokenPan);
    }
  }

  /**
   * Each call starts a separate thread; repeated calls for the same tokenPan are not merged.
   */
  public static final void runWithCallback(Context context, String tokenPan, HCEClient.Callback callback) {
    new CancelCardThread(context, tokenPan, callback).start();
  }

  public static final void runRequestTask(Context context, String tokenPan, String activationCode, HCEApplicationInterface callback) {
    new CardActivationTask(context, tokenPan, activationCode, callback).start();
  }

  public static final void postCallback(HCEClient.Callback callback, HCEError error, String msg) {
    mainHandler.post(new ErrorPostTask(callback, error, msg));
  }

  static final void postApplicationError(final HCEApplicationInterface applicationCallback, final HCEError error, final String msg, String tokenPan) {
    mainHandler.post(new ErrorCallbackTask(applicationCallback, error, msg));
  }
}
