/*
 * Reply to an activation-code request that adds a single cardActivationUrl to the common reply
 * fields.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 激活码申请应答
 */
public class HCEActivationResponse extends Response {
    public HceActivationResponse hceActivationResponse;

    /**
     * This check is static, unlike the instance checks of its sibling replies, and a null response
     * throws NullPointerException before any field is tested.
     */
    public static boolean validateData(HCEActivationResponse response) {
        return response.hceActivationResponse != null
                && !TextUtils.isEmpty(response.hceActivationResponse.cardActivationUrl);
    }

    public static final class HceActivationResponse {
        public String cardActivationUrl;
    }
}
