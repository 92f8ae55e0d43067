/*
 * Holds tokenPan, an activation proof URL and a list of OnlineUICC_LUK entries, each a LUK with
 * its id.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** LUKs as the HCE SDK reads them. */
public class olUnionpayCardLimitedUseKeys {
    private String tokenPan;
    private String activationProofURL;
    private java.util.List<OnlineUICC_LUK> qUICC_LUKs;

    public String getTokenPan() {
        return tokenPan;
    }

    public void setTokenPan(String tokenPan) {
        this.tokenPan = tokenPan;
    }

    public String getActivationProofURL() {
        return activationProofURL;
    }

    public void setActivationProofURL(String activationProofURL) {
        this.activationProofURL = activationProofURL;
    }

    public java.util.List<OnlineUICC_LUK> getqUICC_LUKs() {
        return qUICC_LUKs;
    }

    /**
     * The list is stored by reference; a null list stays null and getqUICC_LUKs returns it
     * unchanged.
     */
    public void setqUICC_LUKs(java.util.List<OnlineUICC_LUK> qUICC_LUKs) {
        this.qUICC_LUKs = qUICC_LUKs;
    }
}
