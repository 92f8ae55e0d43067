/*
 * Library check reply that carries an activationProofURL under hceLibraryCheck.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 安全库检查
 */
public class HceCheckResponse extends Response {
    public ProofUrl hceLibraryCheck;

    public boolean validateData() {
        // Fails when hceLibraryCheck is null or its activationProofURL is null or empty.
        return hceLibraryCheck != null && !TextUtils.isEmpty(hceLibraryCheck.activationProofURL);
    }

    public static final class ProofUrl {
        public String activationProofURL;
    }
}
