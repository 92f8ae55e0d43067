/*
 * Holds ACCNO, ClOUDNO, HCELIB and ORGID of an activation as four plain text fields.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 5.3 activation request (the cloud card number under the key "ClOUDNO"). */
public class hceCardActivationReq {
    private String ACCNO;
    /**
     * The lowercase l carries into the accessors, so callers use getClOUDNO and setClOUDNO here
     * but getCLOUDNO on the other beans.
     */
    private String ClOUDNO;
    private String HCELIB;
    private String ORGID;

    public String getACCNO() {
        return ACCNO;
    }

    public void setACCNO(String ACCNO) {
        this.ACCNO = ACCNO;
    }

    public String getClOUDNO() {
        return ClOUDNO;
    }

    public void setClOUDNO(String ClOUDNO) {
        this.ClOUDNO = ClOUDNO;
    }

    public String getHCELIB() {
        return HCELIB;
    }

    public void setHCELIB(String HCELIB) {
        this.HCELIB = HCELIB;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
}
