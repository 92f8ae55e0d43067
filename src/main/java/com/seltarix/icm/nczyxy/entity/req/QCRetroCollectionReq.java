/*
 * Gathers twelve strings into one serializable bean, from LOADNO to RECHARGENUM. Every field
 * starts null and only its own setter changes it, so a field the caller forgets to set stays null.
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * renaming a field changes it and stops older serialized instances from being read back.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class QCRetroCollectionReq implements Serializable {
    private String LOADNO;

    public String getLOADNO() {
        return LOADNO;
    }

    public void setLOADNO(String LOADNO) {
        this.LOADNO = LOADNO;
    }
    private String CARDSERIALNO;

    public String getCARDSERIALNO() {
        return CARDSERIALNO;
    }

    public void setCARDSERIALNO(String CARDSERIALNO) {
        this.CARDSERIALNO = CARDSERIALNO;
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
    /**
     * BALANCEFORMAC2, TRANAMTFORMAC2 and TERMNOFORMAC2 share a suffix but are set one by one;
     * nothing here keeps them consistent with each other.
     */
    private String BALANCEFORMAC2;

    public String getBALANCEFORMAC2() {
        return BALANCEFORMAC2;
    }

    public void setBALANCEFORMAC2(String BALANCEFORMAC2) {
        this.BALANCEFORMAC2 = BALANCEFORMAC2;
    }
    private String TRANAMTFORMAC2;

    public String getTRANAMTFORMAC2() {
        return TRANAMTFORMAC2;
    }

    public void setTRANAMTFORMAC2(String TRANAMTFORMAC2) {
        this.TRANAMTFORMAC2 = TRANAMTFORMAC2;
    }
    private String TERMNOFORMAC2;

    public String getTERMNOFORMAC2() {
        return TERMNOFORMAC2;
    }

    public void setTERMNOFORMAC2(String TERMNOFORMAC2) {
        this.TERMNOFORMAC2 = TERMNOFORMAC2;
    }
    private String CARDTYPE;

    public String getCARDTYPE() {
        return CARDTYPE;
    }

    public void setCARDTYPE(String CARDTYPE) {
        this.CARDTYPE = CARDTYPE;
    }
    private String ORGID;

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String MAC1;

    public String getMAC1() {
        return MAC1;
    }

    public void setMAC1(String MAC1) {
        this.MAC1 = MAC1;
    }
    /**
     * The two counters are strings, so a value such as "0007" keeps its leading zeros, which an
     * int field would drop; nothing here checks that they hold digits.
     */
    private String CONSUMENUM;

    public String getCONSUMENUM() {
        return CONSUMENUM;
    }

    public void setCONSUMENUM(String CONSUMENUM) {
        this.CONSUMENUM = CONSUMENUM;
    }
    private String RECHARGENUM;

    public String getRECHARGENUM() {
        return RECHARGENUM;
    }

    public void setRECHARGENUM(String RECHARGENUM) {
        this.RECHARGENUM = RECHARGENUM;
    }
}
