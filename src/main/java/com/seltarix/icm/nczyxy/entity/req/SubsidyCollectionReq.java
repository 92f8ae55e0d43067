/*
 * Gathers fourteen strings for one subsidy collection request. It shares many field names with
 * QCRetroCollectionReq, such as LOADRANDOM, LOADTRANSNO, MAC1 and the three FORMAC2 fields.
 * However, neither class extends the other, so neither can be passed where the other is expected.
 * Every field starts null and only its setter changes it. No serialVersionUID is declared, so
 * changing the fields changes the computed one.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class SubsidyCollectionReq implements Serializable {
    private String BALANCEFORMAC2;

    public String getBALANCEFORMAC2() {
        return BALANCEFORMAC2;
    }

    public void setBALANCEFORMAC2(String BALANCEFORMAC2) {
        this.BALANCEFORMAC2 = BALANCEFORMAC2;
    }
    private String CTRLSNO;

    public String getCTRLSNO() {
        return CTRLSNO;
    }

    public void setCTRLSNO(String CTRLSNO) {
        this.CTRLSNO = CTRLSNO;
    }
    private String TERMNOFORMAC2;

    public String getTERMNOFORMAC2() {
        return TERMNOFORMAC2;
    }

    public void setTERMNOFORMAC2(String TERMNOFORMAC2) {
        this.TERMNOFORMAC2 = TERMNOFORMAC2;
    }
    private String TRANAMTFORMAC2;

    public String getTRANAMTFORMAC2() {
        return TRANAMTFORMAC2;
    }

    public void setTRANAMTFORMAC2(String TRANAMTFORMAC2) {
        this.TRANAMTFORMAC2 = TRANAMTFORMAC2;
    }
    /**
     * SubsidyLoadConfirmReq also has a TRANID field, but nothing here links the two, so carrying
     * the same value across is up to the caller.
     */
    private String TRANID;

    public String getTRANID() {
        return TRANID;
    }

    public void setTRANID(String TRANID) {
        this.TRANID = TRANID;
    }
    private String LOADRANDOM;

    public String getLOADRANDOM() {
        return LOADRANDOM;
    }

    public void setLOADRANDOM(String LOADRANDOM) {
        this.LOADRANDOM = LOADRANDOM;
    }
    private String LOADTRANSNO;

    public String getLOADTRANSNO() {
        return LOADTRANSNO;
    }

    public void setLOADTRANSNO(String LOADTRANSNO) {
        this.LOADTRANSNO = LOADTRANSNO;
    }
    private String MAC1;

    public String getMAC1() {
        return MAC1;
    }

    public void setMAC1(String MAC1) {
        this.MAC1 = MAC1;
    }
    /**
     * CARDID is set separately from CARDSERIALNO; nothing here ties one to the other.
     */
    private String CARDID;
    public String getCARDID() {
        return CARDID;
    }
    public void setCARDID(String CARDID) {
        this.CARDID = CARDID;
    }
    private String CARDSERIALNO;
    public String getCARDSERIALNO() {
        return CARDSERIALNO;
    }
    public void setCARDSERIALNO(String CARDSERIALNO) {
        this.CARDSERIALNO = CARDSERIALNO;
    }
    private String ORGID;
    public String getORGID() {
        return ORGID;
    }
    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String CARDTYPE;
    public String getCARDTYPE() {
        return CARDTYPE;
    }
    public void setCARDTYPE(String CARDTYPE) {
        this.CARDTYPE = CARDTYPE;
    }
    /**
     * DEPOSITTIMES and CONSUMETIMES are strings, so "0012" stays "0012"; no setter checks that
     * they hold digits.
     */
    private String DEPOSITTIMES;
    public String getDEPOSITTIMES() {
        return DEPOSITTIMES;
    }
    public void setDEPOSITTIMES(String DEPOSITTIMES) {
        this.DEPOSITTIMES = DEPOSITTIMES;
    }
    private String CONSUMETIMES;
    public String getCONSUMETIMES() {
        return CONSUMETIMES;
    }
    public void setCONSUMETIMES(String CONSUMETIMES) {
        this.CONSUMETIMES = CONSUMETIMES;
    }
}
