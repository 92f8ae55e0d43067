/*
 * Push message wrapper that holds one RNS_Msg string.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 推送消息
 */
public class HCEPushMsgResponse {
    public RnsMsg rnsMsg;

    /**
     * Because this class does not extend Response, it has no respCode, so this check is its only
     * test.
     */
    public boolean validateData() {
        return rnsMsg != null && !TextUtils.isEmpty(rnsMsg.RNS_Msg);
    }

    public static final class RnsMsg {
        public String RNS_Msg;
    }
}
