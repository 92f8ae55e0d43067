/*
 * Requests an SMS verification code by posting a caller-built JSON string through TSMRequest and
 * turning the reply into a DataCallBack result. The Handler created with the instance receives the
 * raw body under SEND_SMS_CODE_MSG. Success requires an SMSVCodeRsp with status "200" and returns
 * its msg. Empty, unparsable or other replies fail with code 1.
 */
package com.seltarix.icm.hcelib.hce.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.json.TSMRequest;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.nczyxy.entity.resp.SMSVCodeRsp;

public class HceActivationASK {

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and handleMessage runs there. It reads the callBack field at delivery time, so
     * a newer call on the same instance takes over any pending reply.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_SMS_CODE_MSG:
                    String result = (String) msg.obj;
                    //请求验证码的服务器返回报文
                    LogWriter.getInstance().print("请求验证码服务器的返回报文：\n" + result);
                    // An empty body is what TSMRequest delivers when an HTTP failure carries no
                    // body.
                    if (TextUtils.isEmpty(result)) {
                        callBack.onFailure(1, "服务端返回数据异常");
                        return;
                    }
                    SMSVCodeRsp mSMSVCodeRsp;
                    try {
                        mSMSVCodeRsp = new Gson().fromJson(result, SMSVCodeRsp.class);
                    } catch (Exception e) {
                        callBack.onFailure(1, result);
                        return;
                    }
                    if (mSMSVCodeRsp != null && "200".equals(mSMSVCodeRsp.getStatus())) {

                        callBack.onSuccess(mSMSVCodeRsp.getMsg());
                        return;
                    }

                    // Parse failures and non-"200" statuses both pass the raw body as the failure
                    // message.
                    callBack.onFailure(1, result);
                    break;
                default:
                    break;
            }
        }
    };

    private final static int SEND_SMS_CODE_MSG = 1000;

    private Context mContext;
    private CallbackAggregation.DataCallBack callBack;

    public HceActivationASK() {

    }

    /**
     * HCE应用激活：请求短信验证码
     */
    public void hceActivation(Context context, String jsonStr, final CallbackAggregation.DataCallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;

        if (mContext == null || TextUtils.isEmpty(jsonStr)) {
            callBack.onFailure(12, "上送数据时，context为null或拼接Json串异常");
            return;
        }

        TSMRequest.askServerData(mContext, jsonStr, GlobalInfo.URL_HCE_SendSMCode, SEND_SMS_CODE_MSG, handler);
    }

}
