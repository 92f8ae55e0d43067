/*
 * Holds a response code, its reason and an olUnionpayCardLimitedUseKeys block holding the token
 * PAN, a proof URL and the LUK list.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** LUK download as the HCE SDK reads it. */
public class olLukResponse {
    private String respCode;
    private String respReason;
    /**
     * The field name matches LUKDownloadRsp's, but the type differs: this one holds OnlineUICC_LUK
     * entries and a proof URL instead of an org id.
     */
    private olUnionpayCardLimitedUseKeys unionpayCardLimitedUseKeys;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespReason() {
        return respReason;
    }

    public void setRespReason(String respReason) {
        this.respReason = respReason;
    }

    public olUnionpayCardLimitedUseKeys getUnionpayCardLimitedUseKeys() {
        return unionpayCardLimitedUseKeys;
    }

    public void setUnionpayCardLimitedUseKeys(olUnionpayCardLimitedUseKeys unionpayCardLimitedUseKeys) {
        this.unionpayCardLimitedUseKeys = unionpayCardLimitedUseKeys;
    }
}
