/*
 * Sends a push-message confirmation to the server and reports the outcome through a DataCallBack.
 * activationProof saves the request's RNS_MsgID and serializes the whole request with Gson. It
 * posts the JSON to the activationProof URL with the library ID appended as a path segment. The
 * response is checked first for a sentinel RETCODE, reported as code 404, then parsed as
 * activationProofResp. Only respCode "100" counts as success and returns the saved message ID.
 * Unlike TSMRequest, this class opens no login screen and uses no Handler: every outcome goes
 * straight to the callback.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.PushMessageConfirmReq;
import com.seltarix.icm.hcelib.hce.bean.activationProofResp;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class ActivationProofASK {

    protected final String TAG = "ActivationProofASK";

    private Context mContext;
    /**
     * Kept as a field so the asynchronous onSuccess can return it. A second call on the same
     * instance before the first reply overwrites it.
     */
    private String RNS_MsgID;

    /**
     * 推送消息处理结果确认提交
     */
    public void activationProof(HBApplication application, Context context, PushMessageConfirmReq pushMessageConfirmReq, final CallbackAggregation.DataCallBack callBack) {

        this.mContext = context;
        this.RNS_MsgID = pushMessageConfirmReq.getActivationProof().getRNS_MsgID();

        final String jsonStr = new Gson().toJson(pushMessageConfirmReq);

        Log.d("PostProc Push Message", "6.3 push message post proc confirmation reqeust: " + jsonStr);

        // Failure code 12 covers both a null context and an empty JSON string, and no request is
        // sent in either case.
        if (mContext == null || TextUtils.isEmpty(jsonStr)) {
            callBack.onFailure(12, "上送数据时，context为null或拼接Json串异常");
            return;
        }

        String urlStr = GlobalInfo.URL_activationProof + "/" + HBApplication.getLibID();

        AsyncHttpHelper.getInstance().post(mContext, urlStr, jsonStr, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Log.d(TAG, "send  process message confirmation onSuccess=result---->" + result);

                //登录信息失效
                int resultCallbackCode;
                String resultCallbackMessage;
                Gson gson = new Gson();
                String respcode;
                try {
                    // The broad catch also covers a null parse result from an empty body, since
                    // calling get on null throws.
                    Object retcode = gson.fromJson(result, Map.class).get("RETCODE");
                    respcode = retcode instanceof String ? (String) retcode : null;
                } catch (Exception e) {
                    respcode = null;
                }
                if (respcode != null && respcode.equals("FFFFFFF")) {
                    resultCallbackCode = 404;
                    resultCallbackMessage = "Token is invalid";
                    callBack.onFailure(resultCallbackCode, resultCallbackMessage);
                    return;
                }

                //正常数据
                Log.d(TAG, "6.3消息接收确认响应报文：" + result);
                activationProofResp Resp;
                try {
                    Resp = new Gson().fromJson(result, activationProofResp.class);
                }catch (Exception e) {
                    Log.e(TAG, "6.3消息接收确认响应数据格式异常，无法解析");
                    resultCallbackCode = 1;
                    resultCallbackMessage = "6.3消息接收确认Resp数据格式异常，无法解析";
                    callBack.onFailure(resultCallbackCode, resultCallbackMessage);
                    return;
                }
                // A null Resp falls through to the failure below with respCode reported as null.
                if (Resp != null && "100".equals(Resp.getRespCode())) {

                    callBack.onSuccess(RNS_MsgID);
                    return;
                }

                resultCallbackCode = 1;
                resultCallbackMessage = "6.3消息接收确认Resp的respCode=" + (Resp == null ? null : Resp.getRespCode());
                callBack.onFailure(resultCallbackCode, resultCallbackMessage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                String result = responseBody == null ? "" : new String(responseBody);
                Log.e(TAG, "askServerData onFailure=result---->" + result);
                // The HTTP status and error body are only logged, and the caller always receives
                // code 500 with a fixed message.
                callBack.onFailure(500, "服务器处理异常");
            }
        });

    }
}
