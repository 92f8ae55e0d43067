/*
 * Reply that reports a changed card account or validity, carrying the new and old token PAN and
 * related URLs.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 主卡账号或有效期更新
 */
public class HCECardUpdateResponse extends Response {
    public HceCardUpdateObj hceCardUpdateResponse;

    /**
     * Only tokenPan is required, so oldTokenPan, cardPan, validDate, expiryDate, cardLogo and both
     * URLs may be null or empty and the reply still passes.
     */
    public boolean validateData() {
        return hceCardUpdateResponse != null && !TextUtils.isEmpty(hceCardUpdateResponse.tokenPan);
    }

    public static final class HceCardUpdateObj {
        public String cardPan;
        public String tokenPan;
        public String oldTokenPan;
        public String validDate;
        public String expiryDate;
        public String cardLogo;
        public String activationRequestURL;
        public String activationProofURL;
    }
}
