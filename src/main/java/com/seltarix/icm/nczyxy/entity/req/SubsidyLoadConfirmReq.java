/*
 * Holds five strings, CARDID, CARDTYPE, RESULT, TRANID and TAC, each stored as given and null
 * until set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * Result of writing a subsidy to the card (subsidyResult).
 */
public class SubsidyLoadConfirmReq implements Serializable {
    private String CARDID;
    public String getCARDID() {
        return CARDID;
    }
    public void setCARDID(String CARDID) {
        this.CARDID = CARDID;
    }
    private String CARDTYPE;
    public String getCARDTYPE() {
        return CARDTYPE;
    }
    public void setCARDTYPE(String CARDTYPE) {
        this.CARDTYPE = CARDTYPE;
    }
    /**
     * RESULT is free text; this class defines no success or failure values and does not check what
     * the caller puts in.
     */
    private String RESULT;
    public String getRESULT() {
        return RESULT;
    }
    public void setRESULT(String RESULT) {
        this.RESULT = RESULT;
    }
    private String TRANID;
    public String getTRANID() {
        return TRANID;
    }
    public void setTRANID(String TRANID) {
        this.TRANID = TRANID;
    }
    /**
     * TAC is carried as opaque text and is neither computed nor verified here.
     */
    private String TAC;
    public String getTAC() {
        return TAC;
    }
    public void setTAC(String TAC) {
        this.TAC = TAC;
    }
}
