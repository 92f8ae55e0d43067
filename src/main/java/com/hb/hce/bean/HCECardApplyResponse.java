/*
 * Card apply reply that carries the new token PAN, card display data and the URL used for the
 * activation step.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 云卡申请应答
 */
public class HCECardApplyResponse extends Response {
    public HCECardResponse hceCardResponse;

    /**
     * True only when tokenPan and activationRequestUrl are both non-empty, while cardPan,
     * validDate, expiryDate and cardLogo may be missing and still pass.
     */
    public boolean validateData() {
        return hceCardResponse != null && !TextUtils.isEmpty(hceCardResponse.tokenPan)
                && !TextUtils.isEmpty(hceCardResponse.activationRequestUrl);
    }

    public static final class HCECardResponse {
        public String tokenPan;
        public String cardPan;
        public String validDate;
        public String expiryDate;
        public String cardLogo;
        public String activationRequestUrl;
    }
}
