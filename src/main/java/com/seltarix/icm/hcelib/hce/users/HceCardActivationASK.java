/*
 * Activates the cloud card. The request bean is serialized with Gson and posted to the activation
 * URL through TSMRequest, and the reply arrives on this instance's Handler under
 * CARD_ACTIVATION_MSG. A reply whose RESPCODE is "100" yields onSuccess with a fixed text. An
 * empty body, malformed JSON or any other code yields onFailure with code 1. Context and callback
 * are stored in fields and read when the reply arrives, so a later call on the same instance
 * redirects a pending reply to the newer callback.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationResp;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;

public class HceCardActivationASK {

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CARD_ACTIVATION_MSG:
                    String result = (String) msg.obj;
                    //应用激活业务的服务器返回报文
                    LogWriter.getInstance().print("5.3云卡激活的返回报文：\n" + result);
                    if (TextUtils.isEmpty(result)) {
                        callBack.onFailure(1, "服务端返回数据异常");
                        return;
                    }

                    hceCardActivationResp hceCardActivationResp;
                    try {
                        hceCardActivationResp = new Gson().fromJson(result, hceCardActivationResp.class);
                    } catch (JsonParseException e) {
                        callBack.onFailure(1, "服务端返回数据异常");
                        return;
                    }

                    if (hceCardActivationResp != null && "100".equals(hceCardActivationResp.getRESPCODE())) {
                        callBack.onSuccess("成功");
                        return;
                    }

                    // The same fixed message is used for every code other than "100", and also for
                    // a null parse result.
                    callBack.onFailure(1, "服务端返回服务端返回消息流水号或状态编码或result或HCE用户ID或动态密钥为空");
                    break;
            }

        }
    };

    /**
     * Equal to the code in HceActivationASK, but the two cannot collide because each class owns
     * its own Handler.
     */
    private static final int CARD_ACTIVATION_MSG = 1000;

    private Context mContext;
    private CallbackAggregation.DataCallBack callBack;

    public HceCardActivationASK() {

    }

    /**
     * 5.3云卡应用激活接口
     */
    public void hceCardActivation(Context context, hceCardActivationReq hceCardActivationReq, final CallbackAggregation.DataCallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;
        final String jsonStr = new Gson().toJson(hceCardActivationReq);

        LogWriter.getInstance().print("5.3云卡应用激活Req的json串为:\n" + jsonStr);

        // Checked after serialization, so the JSON is logged even when the request is then refused
        // with code 12.
        if (mContext == null || TextUtils.isEmpty(jsonStr)) {
            callBack.onFailure(12, "5.3云卡应用激活Req:context为null或拼接Json串异常");
            return;
        }

        TSMRequest.askServerData(mContext, jsonStr, GlobalInfo.URL_HCE_ACTIVATION, CARD_ACTIVATION_MSG, handler);
    }

}
