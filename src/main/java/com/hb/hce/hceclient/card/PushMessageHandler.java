/*
 * Handles one push notification on its own thread: it checks the payload, takes a message id out
 * of it, asks the remote management server for the real data, and passes that response to a
 * ResponseHandler method chosen by its top-level JSON key. Along the way it requires an
 * initialized client, parses the message with Gson into HCEPushMsgResponse, Base64-decodes RNS_Msg
 * into exactly 54 bytes and posts the message id together with the library id. Every failed check
 * logs and returns without telling any caller, and any unexpected exception is caught and logged
 * at the outer level.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hb.http.HttpResponse2;
import com.hb.hce.bean.HCEHandlePushRequest;
import com.hb.hce.bean.HCEPushMsgResponse;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;
import org.bouncycastle.util.encoders.Base64;

import java.util.Arrays;

/**
 * 处理推送通知
 */
class PushMessageHandler extends Thread {
    private final Context context;
    private final String message;


    /**
     * Work happens only in run, which must execute off the main thread, for example through
     * start(), because it makes a blocking HTTP request.
     */
    PushMessageHandler(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            String msg;
            if (context == null || TextUtils.isEmpty(this.message)) {
                msg = "[handlePushMsg]无法处理的推送消息:" + this.message;
                Logger.error(msg);
                return;
            }
            // getInstance builds the client singleton from this context if none exists yet.
            if (!HCEClientImpl.getInstance(context).isInitialized()) {
                msg = "[handlePushMsg]HCE LIB库未初始化，不能进行后续操作!";
                Logger.info(msg);
                return;
            }
            Logger.info("[handlePushMsg]收到推送通知:" + this.message);
            // The library id goes into the request body below.
            String hceLibId = HceConfigStore.getHceLibId(context);
            if (TextUtils.isEmpty(hceLibId)) {
                msg = "[handlePushMsg]hceLibId为空！！！";
                Logger.info(msg);
                return;
            }
            HCEPushMsgResponse hcePushMsgResponse;
            try {
                // Malformed JSON throws and is logged here; input that Gson reads as empty yields
                // null, which the next check handles.
                hcePushMsgResponse = new Gson().fromJson(this.message, HCEPushMsgResponse.class);
            } catch (Exception e) {
                Logger.error("[handlePushMsg]解析推送消息json异常", e);
                return;
            }
            if (hcePushMsgResponse == null) {
                msg = "[handlePushMsg]解析推送消息json异常";
                Logger.error(msg);
                return;
            }
            // validateData must pass before rnsMsg.RNS_Msg is read below.
            if (!hcePushMsgResponse.validateData()) {
                msg = "[handlePushMsg]解析推送消息json存在空值";
                Logger.error(msg);
                return;
            }
            byte[] inByte = Base64.decode(hcePushMsgResponse.rnsMsg.RNS_Msg);
            // A valid payload is 14 bytes of id, then 32 bytes, then 8 bytes, 54 in all; this
            // exact-length check keeps every copyOfRange bound below in range, so a 53-byte
            // payload is rejected here.
            if (inByte == null || inByte.length != 54) {
                Logger.info("[handlePushMsg]收到推送通知消息格式有误(base64 hex):"
                        + HandleData.bytesToHexString1(inByte));
                return;
            }
            // 前14字节为推送消息ID，其余字段当前未使用
            String rnsMsgID = new String(Arrays.copyOfRange(inByte, 0, 14));
            byte[] time = Arrays.copyOfRange(inByte, 14, 46);
            byte[] macMsg = Arrays.copyOfRange(inByte, 46, 54);
            // Without a stored remote management URL, nothing is requested and only an info log is
            // written.
            String url = HceConfigStore.getConfig(context, "unionpay_remoteManagementUrl");
            if (!TextUtils.isEmpty(url)) {
                HCEHandlePushRequest hcePushRequest = new HCEHandlePushRequest();
                hcePushRequest.cardRMSessionSetup = new HCEHandlePushRequest.CardRMSessionSetup();
                hcePushRequest.cardRMSessionSetup.RNS_MsgID = rnsMsgID;
                hcePushRequest.cardRMSessionSetup.HCELIB_ID = hceLibId;
                // Blocks this thread until the server answers; the body carries only RNS_MsgID and
                // HCELIB_ID.
                HttpResponse2 httpResponse2 = HttpRequests.sendSyncRequest(url, new Gson().toJson(hcePushRequest));

                if (httpResponse2.isSuccessful()) {
                    String content = httpResponse2.getContent("utf-8");
                    // 异步线程中处理推送过来的业务数据
                    JsonParser parser = new JsonParser();
                    // A body that is not a JSON object throws here and ends in the outer catch.
                    JsonObject root = parser.parse(content).getAsJsonObject();
                    // Keys are tested in this order and only the first match is handled, so a body
                    // holding both unionpayCardProfile and unionpayCardLimitedUseKeys goes only to
                    // handleHceCardParamResponse; each handler gets the whole raw body, and a body
                    // with none of these keys is silently ignored.
                    if (root.has("unionpayCardProfile")){
                        ResponseHandler.handleHceCardParamResponse(context, content);
                    } else if (root.has("unionpayCardLimitedUseKeys")) {
                        ResponseHandler.handleLukResponse(context, content);
                    } else if (root.has("unionpayCardRemoteWipeLUKs")) {
                        ResponseHandler.handleLukDeleteResponse(context, content);
                    } else if (root.has("unionpayCardUpdateParameters")) {
                        ResponseHandler.handleRiskParamUpdateResponse(context, content);
                    } else if (root.has("unionpayCardSuspendCards")) {
                        ResponseHandler.handleHceCardPauseResponse(context, content);
                    } else if (root.has("unionpayCardResumeCards")) {
                        ResponseHandler.handleHceCardResumeResponse(context, content);
                    } else if (root.has("unionpayCardRemoteWipePaymentCards")) {
                        ResponseHandler.handleHceCardDeleteResponse(context, content);
                    } else if (root.has("unionpayCardResetClient")) {
                        ResponseHandler.handleHceLibResetResponse(context, content);
                    } else if (root.has("hceLibraryCheck")) {
                        ResponseHandler.handleHceLibCheckResponse(context, content);
                    } else if (root.has("hceCardUpdateResponse")) {
                        ResponseHandler.handleHceCardUpdateResponse(context, content);
                    }
                } else {
                    // A failed HTTP response is only logged and is not retried.
                    Logger.info("[handlePushMsg]请求推送实际数据失败");
                }

            }else {
                Logger.info("[handlePushMsg]remoteManagementUrl为空");
            }
        } catch (Exception e2) {
            // Catches failures from the HTTP call, JSON parsing or the handlers so that the thread
            // ends without crashing the process.
            Logger.error("[接收推送消息]异常", e2);
        }
    }


}
