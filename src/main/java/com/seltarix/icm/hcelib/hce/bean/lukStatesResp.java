/*
 * Holds a response code and its reason text, the same two-field shape as hceCardResp and
 * hceCardActivationResp.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 5.4 response code. */
public class lukStatesResp {
    private String RESPCODE;
    private String RESPREASON;

    public String getRESPCODE() {
        return RESPCODE;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public String getRESPREASON() {
        return RESPREASON;
    }

    public void setRESPREASON(String RESPREASON) {
        this.RESPREASON = RESPREASON;
    }
}
