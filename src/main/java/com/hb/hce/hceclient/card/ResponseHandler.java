/*
 * Applies server messages for cloud cards to the local store and reports each outcome back to the
 * server. handleResponse hands the raw JSON to a PushMessageHandler; each handle*Response method
 * parses one message type with Gson and stops, logging only, if parsing fails, respCode is not 100
 * or the data check fails. Otherwise it runs one DAO operation and passes that operation's boolean
 * result to sendActivationProof. sendActivationProof posts the result to the activationProofURL in
 * the message and, if the post fails, stores it through ProcessRecordDao. No proof is sent for a
 * message that is rejected before the DAO step.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;

import com.google.gson.Gson;
import com.hb.hce.bean.ActivationProofRequest;
import com.hb.hce.bean.HCECardParamResponse;
import com.hb.hce.bean.HCECardPauseResponse;
import com.hb.hce.bean.HCECardResumeResponse;
import com.hb.hce.bean.HCECardUpdateResponse;
import com.hb.hce.bean.HCERiskParamsUpdResponse;
import com.hb.hce.bean.HceCardDeleteResponse;
import com.hb.hce.bean.HceCheckResponse;
import com.hb.hce.bean.HceResetResponse;
import com.hb.hce.bean.LUKDeleteResponse;
import com.hb.hce.bean.LUKResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.LukDao;
import com.hb.hce.db.ProcessRecordDao;
import com.hb.hce.db.RiskParamDao;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.Logger;

import java.util.Date;

public class ResponseHandler {

    /**
     * Labels for the message kinds. They are only used when a failed proof is saved: the enum does
     * not override toString, so the stored value is the constant name, e.g. LUK_UPDATE gives
     * "LUK_UPDATE".
     */
    private enum ResponseAction {
        /**
         * 云卡参数下载
         */
        HCE_CARD_PARAM_DOWNLOAD,
        /**
         * LUK更新
         */
        LUK_UPDATE,
        /**
         * LUK删除
         */
        LUK_DELETE,
        /**
         * 风险参数更新
         */
        RISK_PARAM_UPDATE,
        /**
         * 暂停云卡服务
         */
        HCE_CARD_PAUSE,
        /**
         * 恢复云卡服务
         */
        HCE_CARD_RESUME,
        /**
         * 云卡删除
         */
        HCE_CARD_DELETE,
        /**
         * 库重置
         */
        HCE_LIB_RESET,
        /**
         * 安全库检查
         */
        HCE_LIB_CHECK,
        /**
         * 主卡账号或有效期更新
         */
        HCE_CARD_UPDATE
    }

    /**
     * 在后台线程中处理收到的消息
     */
    public static final void handleResponse(Context context, String responseJson) {
        // The context and the unparsed JSON go to the handler unchanged, and start() is called on
        // it; parsing is left to the handler.
        new PushMessageHandler(context, responseJson).start();
    }

    /**
     * 发送通知已处理完成的请求
     *
     * @param url
     * @param tokenPan
     * @param success
     */
    private static final void sendActivationProof(final Context context,
            final String url, String tokenPan, final boolean success,
            ResponseAction action) {
        // The request body holds only the boolean outcome. The URL and tokenPan are not part of
        // the JSON; they reach the server only through the URL, or through the saved record if
        // sending fails.
        ActivationProofRequest proofRequest = new ActivationProofRequest();
        proofRequest.activationProof = new ActivationProofRequest.ActivationProof();
        proofRequest.activationProof.unionpayCardActivationProof = success;
        Gson gson = new Gson();
        String json = gson.toJson(proofRequest);
        // The outcome depends only on isSuccess() of the returned result, so any failure reported
        // by HttpRequests, whatever its cause, leads to the save below.
        if (HttpRequests.sendSyncRequest(url, json).isSuccess()) {
            Logger.info("[handleActivationProof]处理完成通知成功");
        } else {
            // 通知失败则保存记录，以便后面再次发送
            Logger.info("[handleActivationProof]处理完成通知失败");
            // The saved record keeps everything needed to send the same request again: URL,
            // tokenPan (null for the message kinds that do not pass one), action name, the
            // serialized JSON, the current time and the value 0.
            ProcessRecordDao.saveProcessRecord(context, url, tokenPan, action.toString(), json, new Date(), 0);
        }
    }

    /**
     * 处理云卡参数下载返回
     *
     * @param context
     * @param json
     */
    static final void handleHceCardParamResponse(Context context, String json) {
        HCECardParamResponse resp;
        try {
            // Gson.fromJson can both throw on malformed input and return null when the input is
            // null, so both cases are checked and each ends the method without sending a proof.
            resp = new Gson().fromJson(json, HCECardParamResponse.class);
        } catch (Exception e) {
            Logger.error("[handleHceCardParamResponse]解析json异常", e);
            return;
        }
        if (null == resp) {
            Logger.error("[handleHceCardParamResponse]解析json异常");
            return;
        }
        // Only respCode 100 is accepted. Any other code, e.g. 101, ends the method here, so the
        // database is left as it was and the server gets no proof.
        if (resp.respCode != 100) {
            Logger.info("[handleHceCardParamResponse]请求云卡参数下载返回状态码错误");
            return;
        }
        if (!resp.validateData()) {
            Logger.info("[handleHceCardParamResponse]请求云卡参数下载返回存在空值");
            return;
        }
        // The proof reports this save result, so a failed save is still reported to the server, as
        // false, rather than dropped.
        boolean saveSuccess = CardDao.saveParamResponse(context, resp);
        Logger.info(saveSuccess ? "[handleHceCardParamResponse]云卡参数下载数据库操作成功" : "[handleHceCardParamResponse]云卡参数下载数据库操作失败");
        // 通知激活完成
        sendActivationProof(context,
                resp.unionpayCardProfile.activationProofURL,
                resp.unionpayCardProfile.tokenPan, saveSuccess, ResponseAction.HCE_CARD_PARAM_DOWNLOAD);
    }

    /**
     * 处理HCE LUK Response
     *
     * @param context
     * @param json
     */
    static final void handleLukResponse(Context context, String json) {
        LUKResponse resp;
        try {
            // Same parse, code and validation order as the card parameter handler; only the
            // response type and DAO call differ.
            resp = new Gson().fromJson(json, LUKResponse.class);
        } catch (Exception e) {
            Logger.error("[handleLukResponse]解析json异常", e);
            return;
        }
        if (null == resp) {
            Logger.error("[handleLukResponse]解析json异常");
            return;
        }
        if (resp.respCode != 100) {
            Logger.info("[handleLukResponse]LUK下载返回状态码错误");
            return;
        }
        if (!resp.validateData()) {
            Logger.info("[handleLukResponse]LUK下载返回存在空值");
            return;
        }
        // The tokenPan and proof URL used below come from unionpayCardLimitedUseKeys, the same
        // object validateData was run on before this insert.
        boolean saveSuccess = LukDao.insertLukByLukResponse(context, resp);
        Logger.info(saveSuccess ? "[handleLukResponse]LUK下载返回数据库操作成功" : "[handleLukResponse]LUK下载返回数据库操作失败");
        // 通知激活完成
        sendActivationProof(context,
                resp.unionpayCardLimitedUseKeys.activationProofURL,
                resp.unionpayCardLimitedUseKeys.tokenPan, saveSuccess,
                ResponseAction.LUK_UPDATE);
    }

    /**
     * 处理LUK删除返回
     *
     * @param context
     * @param json
     */
    static final void handleLukDeleteResponse(Context context, String json) {
        LUKDeleteResponse resp;
        try {
            // Parsing failures here are logged in English, unlike the other handlers, but the flow
            // is the same.
            resp = new Gson().fromJson(json, LUKDeleteResponse.class);
        } catch (Exception e) {
            Logger.error("[handleLukDeleteResponse error]gson parse error", e);
            return;
        }
        if (null == resp) {
            Logger.error("[handleLukDeleteResponse error]gson parse error");
            return;
        }

        if (resp.respCode != 100) {
            // The server's respReason is added to the log here, which the other handlers do not
            // do.
            Logger.error("[handleLukDeleteResponse error]返回码错误,reason:" + resp.respReason);
            return;
        }

        // This handler has no validateData call; it checks the nested object and its ID list
        // itself. That guards the deleteLukByIds call and the activationProofURL read below from a
        // missing object.
        if (resp.unionpayCardRemoteWipeLUKs == null
                || resp.unionpayCardRemoteWipeLUKs.LUK_IDs == null) {
            Logger.error("[handleLukDeleteResponse error]gson解析对象为空");
            return;
        }

        /**
         * 删除LUK操作
         */
        boolean ret = LukDao.deleteLukByIds(context, resp.unionpayCardRemoteWipeLUKs.LUK_IDs);
        // No tokenPan is passed to the proof for LUK deletion, so a saved retry record for it has
        // a null tokenPan.
        Logger.info("[handleLukDeleteResponse]操作数据库删除LUK结果：" + ret);
        // 通知激活完成
        sendActivationProof(context,
                resp.unionpayCardRemoteWipeLUKs.activationProofURL, null,
                ret, ResponseAction.LUK_DELETE);
    }

    /**
     * 处理HCE风险参数更新Response
     *
     * @param context
     * @param json
     */
    static final void handleRiskParamUpdateResponse(Context context, String json) {
        HCERiskParamsUpdResponse resp;
        try {
            resp = new Gson().fromJson(json, HCERiskParamsUpdResponse.class);
        } catch (Exception e) {
            Logger.error("[handleRiskParamUpdateResponse]json解析异常", e);
            return;
        }
        if (null == resp) {
            Logger.error("[handleRiskParamUpdateResponse]json解析异常");
            return;
        }
        if (resp.respCode != 100) {
            Logger.info("[handleRiskParamUpdateResponse]风险参数更新返回状态码错误");
            return;
        }
        if (!resp.validateData()) {
            Logger.info("[handleRiskParamUpdateResponse]风险参数更新返回存在空值");
            return;
        }
        // Risk parameters are not linked to a card here, so the proof below passes null as
        // tokenPan.
        boolean saveSuccess = RiskParamDao.saveRiskParams(context, resp);
        Logger.info(saveSuccess ? "[handleRiskParamUpdateResponse]风险参数更新存数据库操作成功" : "[handleRiskParamUpdateResponse]风险参数更新存数据库操作失败");
        // 通知激活完成
        sendActivationProof(context,
                resp.unionpayCardUpdateParameters.activationProofURL, null,
                saveSuccess, ResponseAction.RISK_PARAM_UPDATE);
    }

    /**
     * 处理暂停云卡响应
     *
     * @param context
     * @param json
     */
    static final void handleHceCardPauseResponse(Context context, String json) {
        HCECardPauseResponse resp;
        try {
            resp = new Gson().fromJson(json, HCECardPauseResponse.class);
        } catch (Exception e) {
            Logger.error("[handleHceCardPauseResponse]解析json异常", e);
            return;
        }
        if (null == resp) {
            Logger.error("[handleHceCardPauseResponse]解析json异常");
            return;
        }
        if (resp.respCode != 100) {
            Logger.info("[handleHceCardPauseResponse]请求云卡服务暂停数据状态码错误");
            return;
        }
        if (!resp.validateData()) {
            Logger.info("[handleHceCardPauseResponse]请求云卡服务暂停数据存在空值");
            return;
        }
        // The same array goes to the status update and to the proof string, so the proof lists
        // exactly the cards whose status change was attempted.
        String tokenPans[] = resp.unionpayCardSuspendCards.tokenPans;
        // Every listed card gets the PAUSE status in one DAO call; the single boolean covers the
        // whole batch, so the proof cannot say which cards failed.
        boolean saveSuccess = CardDao.updateStatusByTokenPans(context, tokenPans, HCEPaymentCard.CardStatus.PAUSE.toString());
        Logger.info(saveSuccess ? "[handleHceCardPauseResponse]请求云卡服务暂停数据库操作成功" : "[handleHceCardPauseResponse]请求云卡服务暂停数据库操作失败");
        // 通知激活完成
        StringBuilder sb = new StringBuilder().append(tokenPans[0]);
        // The tokenPans are joined with "|" and no separator at the ends: {"A","B","C"} gives
        // "A|B|C", and a single-element array gives just "A".
        for (int i = 1; i < tokenPans.length; i++) {
            sb.append("|").append(tokenPans[i]);
        }
        sendActivationProof(context,
                resp.unionpayCardSuspendCards.activationProofURL,
                sb.toString(), saveSuccess, ResponseAction.HCE_CARD_PAUSE);
    }

    /**
     * 处理恢复云卡服务返回
     *
     * @param context
     * @param json
     */
    static final void handleHceCardResumeResponse(Context context, String json) {
        HCECardResumeResponse resp;
        try {
            resp = new Gson().fromJson(json, HCECardResumeResponse.class);
        } catch (Exception e) {
            Logger.error("[handleHceCardResumeResponse]解析json异常", e);
            return;
        }
        if (null == resp) {
            // A null parse result is logged at info level here, while the other handlers use
            // error.
            Logger.info("[handleHceCardResumeResponse]解析json异常");
            return;
        }
        if (resp.respCode != 100) {
            Logger.info("[handleHceCardResumeResponse]请求云卡服务恢复数据状态码错误");
            return;
        }
        if (!resp.validateData()) {
            Logger.info("[handleHceCardResumeResponse]请求云卡服务恢复数据存在空值");
            return;
        }
        String tokenPans[] = resp.unionpayCardResumeCards.tokenPans;
        // Same flow as pause, but every listed card is set back to NORMAL.
        boolean saveSuccess = CardDao.updateStatusByTokenPans(context, tokenPans, HCEPaymentCard.CardStatus.NORMAL.toString());
        Logger.info(saveSuccess ? "[handleHceCardResumeResponse]请求云卡服务恢复数据库操作成功" : "[handleHceCardResumeResponse]请求云卡服务恢复数据库操作失败");
        // 通知激活完成
        StringBuilder sb = new StringBuilder().append(tokenPans[0]);
        for (int i = 1; i < tokenPans.length; i++) {
            sb.append("|").append(tokenPans[i]);
        }
        sendActivationProof(context,
                resp.unionpayCardResumeCards.activationProofURL,
                sb.toString(), saveSuccess, ResponseAction.HCE_CARD_RESUME);
    }

    /**
     * 处理HCE云卡删除响应
     *
     * @param context
     * @param json
     */
    static final void handleHceCardDeleteResponse(Context context, String json) {
        HceCardDeleteResponse resp;
        try {
            resp = new Gson().fromJson(json, HceCardDeleteResponse.class);
        } catch (Exception e) {
            Logger.error("[handleHceCardDeleteResponse]解析json异常", e);
            return;
        }
        if (null == resp) {
            Logger.error("[handleHceCardDeleteResponse]解析json异常");
            return;
        }
        if (resp.respCode != 100) {
            Logger.info("[handleHceCardDeleteResponse]云卡删除返回状态码错误");
            return;
        }
        if (!resp.validateData()) {
            Logger.info("[handleHceCardDeleteResponse]云卡删除返回存在空值");
            return;
        }
        // The delete runs before the proof string is built. The tokenPans are read from the
        // response, not from the database, so they are still available after their rows are
        // removed.
        boolean saveSuccess = CardDao.deleteAllRelatedByTokenPans(context, resp.unionpayCardRemoteWipePaymentCards.tokenPans);
        Logger.info(saveSuccess ? "[handleHceCardDeleteResponse]云卡删除存数据库操作成功" : "[handleHceCardDeleteResponse]云卡删除存数据库操作失败");
        // 通知激活完成
        String tokenPans[] = resp.unionpayCardRemoteWipePaymentCards.tokenPans;
        // Joined with "|" the same way as in pause and resume, e.g. {"A","B"} gives "A|B".
        StringBuilder sb = new StringBuilder().append(tokenPans[0]);
        for (int i = 1; i < tokenPans.length; i++) {
            sb.append("|").append(tokenPans[i]);
        }
        sendActivationProof(context,
                resp.unionpayCardRemoteWipePaymentCards.activationProofURL,
                sb.toString(), saveSuccess, ResponseAction.HCE_CARD_DELETE);
    }

    /**
     * 处理安全库重置响应
     *
     * @param context
     * @param json
     */
    static final void handleHceLibResetResponse(Context context, String json) {
        HceResetResponse resp;
        try {
            resp = new Gson().fromJson(json, HceResetResponse.class);
        } catch (Exception e) {
            Logger.error("[handleHceLibResetResponse]解析json异常", e);
            return;
        }
        if (null == resp) {
            Logger.error("[handleHceLibResetResponse]解析json异常");
            return;
        }
        if (resp.respCode != 100) {
            Logger.info("[handleHceLibResetResponse]云库重置返回状态码错误");
            return;
        }
        if (!resp.validateData()) {
            Logger.info("[handleHceLibResetResponse]云库重置返回存在空值");
            return;
        }
        // A reset clears every table through CardDao, not only the rows of one card, so no
        // tokenPan is sent with the proof.
        boolean saveSuccess = CardDao.clearAllTables(context);
        Logger.info(saveSuccess ? "[handleHceLibResetResponse]云库重置存数据库操作成功" : "[handleHceLibResetResponse]云库重置存数据库操作失败");
        // 通知激活完成
        sendActivationProof(context,
                resp.unionpayCardResetClient.activationProofURL, null,
                saveSuccess, ResponseAction.HCE_LIB_RESET);
    }

    /**
     * 处理安全库检查响应
     *
     * @param context
     * @param json
     */
    static final void handleHceLibCheckResponse(Context context, String json) {
        // The outer try also catches exceptions thrown by validateData and sendActivationProof, so
        // an error there is logged instead of being thrown to the caller.
        try {
            HceCheckResponse resp = null;
            try {
                // The inner catch does not return. resp then stays null and the null check below
                // ends the method, so a parse exception is logged twice.
                resp = new Gson().fromJson(json, HceCheckResponse.class);
            } catch (Exception e) {
                Logger.error("[handleHceLibCheckResponse]解析json异常", e);
            }
            if (null == resp) {
                Logger.error("[handleHceLibCheckResponse]解析json异常");
                return;
            }
            if (resp.respCode != 100) {
                Logger.info("[handleHceLibCheckResponse]安全库检查返回状态码错误");
                return;
            }
            if (!resp.validateData()) {
                Logger.info("[handleHceLibCheckResponse]安全库检查返回存在空值");
                return;
            }
            // 通知激活完成
            sendActivationProof(context,
                    resp.hceLibraryCheck.activationProofURL, null, true,
                    ResponseAction.HCE_LIB_CHECK);
        } catch (Exception e) {
            Logger.error("[handleHceLibCheckResponse]异常", e);
        }
    }

    /**
     * 处理云卡更新 主卡账号或有效期更新的请求
     *
     * @param context
     * @param json
     */
    static final void handleHceCardUpdateResponse(Context context, String json) {
        Logger.error("[handleHceCardUpdateResponse] 进行 主卡账号或有效期更新的请求 处理");
        try {
            HCECardUpdateResponse resp = null;
            try {
                resp = new Gson().fromJson(json, HCECardUpdateResponse.class);
            } catch (Exception e) {
                Logger.error("[handleHceCardUpdateResponse]解析json异常", e);
            }
            if (null == resp) {
                Logger.error("[handleHceCardUpdateResponse]解析json异常");
                return;
            }
            if (resp.respCode != 100) {
                Logger.info("[handleHceCardUpdateResponse]主卡账号或有效期更新返回状态码错误");
                return;
            }
            if (!resp.validateData()) {
                Logger.info("[handleHceCardUpdateResponse]主卡账号或有效期更新返回存在空值");
                return;
            }
            // Only the nested hceCardUpdateResponse object is passed to the DAO. Unlike the other
            // handlers, the save result is not logged; it is only forwarded in the proof.
            boolean saveSuccess = CardDao.updateByUpdateResponse(context, resp.hceCardUpdateResponse);
            // 通知激活完成
            sendActivationProof(context,
                    resp.hceCardUpdateResponse.activationProofURL, null,
                    saveSuccess, ResponseAction.HCE_CARD_UPDATE);
        } catch (Exception e) {
            // This catch also covers exceptions from CardDao.updateByUpdateResponse and from
            // sending the proof, which the earlier handlers do not catch.
            Logger.error("[handleHceCardUpdateResponse]异常", e);
        }
    }
}
