/*
 * Holds ACCNO, CLOUDNO, HCELIB, ORGID and PASSWORD of a cancel request as five text fields with
 * plain accessors.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 5.5 cloud card cancel request. */
public class hceCardDeleteRequest {
    private String ACCNO;
    private String CLOUDNO;
    private String HCELIB;
    private String ORGID;
    /**
     * Fields start null and no setter checks its input, so a request built without setPASSWORD
     * returns null from getPASSWORD.
     */
    private String PASSWORD;

    public String getACCNO() {
        return ACCNO;
    }

    public void setACCNO(String ACCNO) {
        this.ACCNO = ACCNO;
    }

    public String getCLOUDNO() {
        return CLOUDNO;
    }

    public void setCLOUDNO(String CLOUDNO) {
        this.CLOUDNO = CLOUDNO;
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

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }
}
