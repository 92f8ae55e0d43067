/*
 * Holds seven Strings for one invite, declared together before their accessors, with setters that
 * store values exactly as given.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** A car invite (trans/addRecordUrl): visitor, phone, reason, plate and the allowed period. */
public class InviteCar implements Serializable {
    private String VISITNAME;
    private String VISITPHONE;
    private String VISITEVENT;
    /**
     * CARNO is free text with no plate format check, and CUSTID is independent of VISITNAME and
     * VISITPHONE.
     */
    private String CARNO;
    private String CUSTID;
    /**
     * BEGINDATE and ENDDATE are kept as text, so nothing here parses them or checks that BEGINDATE
     * comes before ENDDATE; an inverted or malformed range is held unchanged.
     */
    private String BEGINDATE;
    private String ENDDATE;

    public String getVISITNAME() {
        return VISITNAME;
    }

    public void setVISITNAME(String VISITNAME) {
        this.VISITNAME = VISITNAME;
    }

    public String getVISITPHONE() {
        return VISITPHONE;
    }

    public void setVISITPHONE(String VISITPHONE) {
        this.VISITPHONE = VISITPHONE;
    }

    public String getVISITEVENT() {
        return VISITEVENT;
    }

    public void setVISITEVENT(String VISITEVENT) {
        this.VISITEVENT = VISITEVENT;
    }

    public String getCARNO() {
        return CARNO;
    }

    public void setCARNO(String CARNO) {
        this.CARNO = CARNO;
    }

    public String getCUSTID() {
        return CUSTID;
    }

    public void setCUSTID(String CUSTID) {
        this.CUSTID = CUSTID;
    }

    public String getBEGINDATE() {
        return BEGINDATE;
    }

    public void setBEGINDATE(String BEGINDATE) {
        this.BEGINDATE = BEGINDATE;
    }

    public String getENDDATE() {
        return ENDDATE;
    }

    public void setENDDATE(String ENDDATE) {
        this.ENDDATE = ENDDATE;
    }
}
