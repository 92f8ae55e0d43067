package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class CardInfo implements Serializable {
    private String CARDSERIALNO;

    public String getCARDSERIALNO() {
        return CARDSERIALNO;
    }

    public void setCARDSERIALNO(String CARDSERIALNO) {
        this.CARDSERIALNO = CARDSERIALNO;
    }
    private String CARDNO;

    public String getCARDNO() {
        return CARDNO;
    }

    public void setCARDNO(String CARDNO) {
        this.CARDNO = CARDNO;
    }
    private String CARDID;

    public String getCARDID() {
        return CARDID;
    }

    public void setCARDID(String CARDID) {
        this.CARDID = CARDID;
    }
    private String ACCTOLTYPE;

    public String getACCTOLTYPE() {
        return ACCTOLTYPE;
    }

    public void setACCTOLTYPE(String ACCTOLTYPE) {
        this.ACCTOLTYPE = ACCTOLTYPE;
    }
    private String CARDMEDIA;

    public String getCARDMEDIA() {
        return CARDMEDIA;
    }

    public void setCARDMEDIA(String CARDMEDIA) {
        this.CARDMEDIA = CARDMEDIA;
    }
    private String CARDTYPE;

    public String getCARDTYPE() {
        return CARDTYPE;
    }

    public void setCARDTYPE(String CARDTYPE) {
        this.CARDTYPE = CARDTYPE;
    }
    private String ACCOUNTTYPE;

    public String getACCOUNTTYPE() {
        return ACCOUNTTYPE;
    }

    public void setACCOUNTTYPE(String ACCOUNTTYPE) {
        this.ACCOUNTTYPE = ACCOUNTTYPE;
    }
    private String CARDNNAME;

    public String getCARDNNAME() {
        return CARDNNAME;
    }

    public void setCARDNNAME(String CARDNNAME) {
        this.CARDNNAME = CARDNNAME;
    }
    private String ACCTTYPE;

    public String getACCTTYPE() {
        return ACCTTYPE;
    }

    public void setACCTTYPE(String ACCTTYPE) {
        this.ACCTTYPE = ACCTTYPE;
    }
    private String CARDBALANCE;

    public String getCARDBALANCE() {
        return CARDBALANCE;
    }

    public void setCARDBALANCE(String CARDBALANCE) {
        this.CARDBALANCE = CARDBALANCE;
    }
    private String CONSUMEMODEL;

    public String getCONSUMEMODEL() {
        return CONSUMEMODEL;
    }

    public void setCONSUMEMODEL(String CONSUMEMODEL) {
        this.CONSUMEMODEL = CONSUMEMODEL;
    }
}
