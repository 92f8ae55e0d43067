/*
 * Risk parameter update reply that carries the three LUK threshold values and an
 * activationProofURL.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 风险参数更新
 */
public class HCERiskParamsUpdResponse extends Response {
    public UnionpayCardUpdateParameters unionpayCardUpdateParameters;

    /**
     * All three LUK values must be non-empty text, and activationProofURL is not checked. They
     * arrive as Strings even though HCE_RISK_PARAM declares the matching columns INTEGER.
     */
    public boolean validateData() {
        UnionpayCardUpdateParameters p = unionpayCardUpdateParameters;
        return p != null && !TextUtils.isEmpty(p.LUKUpdCycleBeforeExpiry) && !TextUtils.isEmpty(p.LUKMaxThreshold)
                && !TextUtils.isEmpty(p.LUKUpdThreshold);
    }

    public static final class UnionpayCardUpdateParameters {
        public String LUKUpdCycleBeforeExpiry;
        public String LUKMaxThreshold;
        public String LUKUpdThreshold;
        public String activationProofURL;
    }
}
