/*
 * Holds the fields of a cloud card apply request as ten independent text values, each with a plain
 * getter and setter that do no checks.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 5.2 cloud card apply request. */
public class hceCardReq {
    /**
     * Every field starts null and no setter checks its input, so a partly filled request is
     * carried as is, with null in each unset field.
     */
    private String ACCNO;
    private String CLOUDPUSHID;
    private String HCELIB;
    private String PHONE;
    private String ORGID;
    private String OTHERNAME;
    private String PASSWORD;
    /**
     * TRANSCODE and CODE are separate fields; setting one leaves the other untouched and null if
     * never set.
     */
    private String TRANSCODE;
    private String CODE;
    /**
     * TIME is a String, so its format is whatever the caller puts in; nothing here parses or
     * validates it.
     */
    private String TIME;

    public String getACCNO() {
        return ACCNO;
    }

    public void setACCNO(String ACCNO) {
        this.ACCNO = ACCNO;
    }

    public String getCLOUDPUSHID() {
        return CLOUDPUSHID;
    }

    public void setCLOUDPUSHID(String CLOUDPUSHID) {
        this.CLOUDPUSHID = CLOUDPUSHID;
    }

    public String getHCELIB() {
        return HCELIB;
    }

    public void setHCELIB(String HCELIB) {
        this.HCELIB = HCELIB;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }

    public String getOTHERNAME() {
        return OTHERNAME;
    }

    public void setOTHERNAME(String OTHERNAME) {
        this.OTHERNAME = OTHERNAME;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getTRANSCODE() {
        return TRANSCODE;
    }

    public void setTRANSCODE(String TRANSCODE) {
        this.TRANSCODE = TRANSCODE;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getTIME() {
        return TIME;
    }

    public void setTIME(String TIME) {
        this.TIME = TIME;
    }
}
