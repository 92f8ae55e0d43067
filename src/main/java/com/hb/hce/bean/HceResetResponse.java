/*
 * Library reset reply that carries an activationProofURL under unionpayCardResetClient.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 安全库重置
 */
public class HceResetResponse extends Response {
    public ProofUrl unionpayCardResetClient;

    public boolean validateData() {
        // Fails when unionpayCardResetClient is null or its URL is null or empty.
        return unionpayCardResetClient != null && !TextUtils.isEmpty(unionpayCardResetClient.activationProofURL);
    }

    public static final class ProofUrl {
        public String activationProofURL;
    }
}
