/*
 * Holds a response code, its reason and one olHceCardResponse card block, all in lower camel case.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** Card apply answer as the HCE SDK reads it (HCECardApplyResponse). */
public class olHceCardResp {
    private String respCode;
    private String respReason;
    /**
     * The field is named hceCardResponse but holds olHceCardResponse, not the hceCardResponse
     * class of the offline card.
     */
    private olHceCardResponse hceCardResponse;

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

    public olHceCardResponse getHceCardResponse() {
        return hceCardResponse;
    }

    public void setHceCardResponse(olHceCardResponse hceCardResponse) {
        this.hceCardResponse = hceCardResponse;
    }
}
