/*
 * Single entry point for the cloud card's server calls and for pushes from the card's library.
 * Each server call builds a fresh *ASK object and passes the request and callback straight
 * through, so its outcome arrives only through that DataCallBack. A push runs two server steps one
 * after the other: first the detail fetch, then the confirmation, which happens only if the fetch
 * succeeds. Both steps end in a LogCallBack, which only writes a log line.
 */
package com.seltarix.icm.hcelib.hce;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import com.seltarix.icm.hcelib.hce.bean.CardRMSessionSetup;
import com.seltarix.icm.hcelib.hce.bean.PushMessageConfirmReq;
import com.seltarix.icm.hcelib.hce.bean.PushMsgDetailReq;
import com.seltarix.icm.hcelib.hce.bean.activationProof;
import com.seltarix.icm.hcelib.hce.bean.hceCardActivationReq;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyRequest;
import com.seltarix.icm.hcelib.hce.bean.hceCardReq;
import com.seltarix.icm.hcelib.hce.users.ActivationProofASK;
import com.seltarix.icm.hcelib.hce.users.HceActivationASK;
import com.seltarix.icm.hcelib.hce.users.HceCardActivationASK;
import com.seltarix.icm.hcelib.hce.users.HceCardApplyASK;
import com.seltarix.icm.hcelib.hce.users.HceCardKeyASK;
import com.seltarix.icm.hcelib.hce.users.PushMsgProcessor;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.nczyxy.HBApplication;

/**
 * The cloud card's server calls (SMS code, apply, activation, load key), each through its *ASK class,
 * and the pushes of the card's library (hcePush).
 */
public class YJTHCEImpl {
    /**
     * The instance is created eagerly and holds no state, so every caller shares it.
     */
    private static final YJTHCEImpl INSTANCE = new YJTHCEImpl();

    public static YJTHCEImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the other calls, activation hands a raw JSON string to its ASK class rather than a
     * request bean.
     */
    public void hceActivation(Context context, String json, CallbackAggregation.DataCallBack callBack) {
        new HceActivationASK().hceActivation(context, json, callBack);
    }

    public void hceCardApply(HBApplication app, Context context, hceCardReq request, CallbackAggregation.DataCallBack callBack) {
        new HceCardApplyASK().hceCardApply(app, context, request, callBack);
    }

    public void hceCardActivation(Context context, hceCardActivationReq request, CallbackAggregation.DataCallBack callBack) {
        new HceCardActivationASK().hceCardActivation(context, request, callBack);
    }

    public void hceCardQuancunKey(HBApplication app, Context context, hceCardKeyRequest request, CallbackAggregation.DataCallBack callBack) {
        new HceCardKeyASK().hceCardKey(app, context, request, callBack);
    }

    /**
     * A push on the library's topic ({rnsMsg:{RNS_Msg}}): on the main thread, PushMsgProcessor fetches and
     * handles its detail (6.2), then ActivationProofASK confirms it (6.3).
     */
    public void hcePush(final String payload) {
        // Parsing runs on the caller's thread before anything is posted, so a payload missing
        // rnsMsg or RNS_Msg throws to the caller and nothing is scheduled. For example,
        // {"rnsMsg":{"RNS_Msg":"42"}} yields "42".
        final String rnsMsgId = JsonParser.parseString(payload).getAsJsonObject()
                .getAsJsonObject("rnsMsg").get("RNS_Msg").getAsString();
        // Posting to the main looper runs the push steps on the main thread, whatever thread
        // delivered the push.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The message ID is the only field set on the session setup wrapped in the detail
                // request.
                CardRMSessionSetup setup = new CardRMSessionSetup();
                setup.setRNS_MsgID(rnsMsgId);
                PushMsgDetailReq detailReq = new PushMsgDetailReq();
                detailReq.setCardRMSessionSetup(setup);
                new PushMsgProcessor().procPushMsg(HBApplication.getInstance(), HBApplication.mContext, detailReq,
                        new CallbackAggregation.DataCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        // The confirmation reuses the push's message ID and sets the activation
                        // proof flag to the string "true".
                        activationProof proof = new activationProof();
                        proof.setRNS_MsgID(rnsMsgId);
                        proof.setUnionpayCardActivationProof("true");
                        PushMessageConfirmReq confirmReq = new PushMessageConfirmReq();
                        confirmReq.setActivationProof(proof);
                        new ActivationProofASK().activationProof(HBApplication.getInstance(), HBApplication.mContext,
                                confirmReq, new LogCallBack("6.3"));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // A failed detail fetch ends the push: it is logged under step 6.2, and no
                        // confirmation is sent.
                        new LogCallBack("6.2").onFailure(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    /** Logs the outcome of a push's step. */
    private static class LogCallBack implements CallbackAggregation.DataCallBack {
        /**
         * A label such as "6.2" or "6.3" that prefixes each log line, so the line shows which push
         * step it reports.
         */
        private final String step;

        LogCallBack(String step) {
            this.step = step;
        }

        @Override
        public void onSuccess(String response) {
            LogWriter.getInstance().print(step + " push handled: " + response);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            LogWriter.getInstance().print(step + " push failed: " + errorCode + " " + errorMessage);
        }
    }
}
