/*
 * Holds ATC, CLOUDNO and ORGID of a key load request as three text fields.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 5.6 load key request. */
public class hceCardKeyRequest {
    /**
     * ATC is a String, so whatever value goes here must already be text; setATC does no formatting
     * or checks.
     */
    private String ATC;
    private String CLOUDNO;
    private String ORGID;

    public String getATC() {
        return ATC;
    }

    public void setATC(String ATC) {
        this.ATC = ATC;
    }

    public String getCLOUDNO() {
        return CLOUDNO;
    }

    public void setCLOUDNO(String CLOUDNO) {
        this.CLOUDNO = CLOUDNO;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
}
