/*
 * Holds a response code and its reason text, with the same two fields and accessors as hceCardResp
 * and lukStatesResp.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 5.3/5.5 response code. */
public class hceCardActivationResp {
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
