/*
 * Holds a single response code, named respCode in lower camel case unlike the RESPCODE beans.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 6.3 response. */
public class activationProofResp {
    private String respCode;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }
}
