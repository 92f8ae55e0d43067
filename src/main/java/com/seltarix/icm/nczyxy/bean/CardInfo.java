package com.seltarix.icm.nczyxy.bean;

import java.util.List;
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
    private String CONSUMESUMLIMIT;
    public String getCONSUMESUMLIMIT() {
        return CONSUMESUMLIMIT;
    }
    public void setCONSUMESUMLIMIT(String CONSUMESUMLIMIT) {
        this.CONSUMESUMLIMIT = CONSUMESUMLIMIT;
    }
    private String CONSUMELIMITONCE;
    public String getCONSUMELIMITONCE() {
        return CONSUMELIMITONCE;
    }
    public void setCONSUMELIMITONCE(String CONSUMELIMITONCE) {
        this.CONSUMELIMITONCE = CONSUMELIMITONCE;
    }
    private String CONSUMELIMITNOPWD;
    public String getCONSUMELIMITNOPWD() {
        return CONSUMELIMITNOPWD;
    }
    public void setCONSUMELIMITNOPWD(String CONSUMELIMITNOPWD) {
        this.CONSUMELIMITNOPWD = CONSUMELIMITNOPWD;
    }
    private String CARDBANKACCOUNT;
    public String getCARDBANKACCOUNT() {
        return CARDBANKACCOUNT;
    }
    public void setCARDBANKACCOUNT(String CARDBANKACCOUNT) {
        this.CARDBANKACCOUNT = CARDBANKACCOUNT;
    }
    private String CUSTOMERNAME;
    public String getCUSTOMERNAME() {
        return CUSTOMERNAME;
    }
    public void setCUSTOMERNAME(String CUSTOMERNAME) {
        this.CUSTOMERNAME = CUSTOMERNAME;
    }
    private String CERTNO;
    public String getCERTNO() {
        return CERTNO;
    }
    public void setCERTNO(String CERTNO) {
        this.CERTNO = CERTNO;
    }
    private String VALID;
    public String getVALID() {
        return VALID;
    }
    public void setVALID(String VALID) {
        this.VALID = VALID;
    }
    private String CARDSTATE;
    public String getCARDSTATE() {
        return CARDSTATE;
    }
    public void setCARDSTATE(String CARDSTATE) {
        this.CARDSTATE = CARDSTATE;
    }
    private String ISREALCARD;
    public String getISREALCARD() {
        return ISREALCARD;
    }
    public void setISREALCARD(String ISREALCARD) {
        this.ISREALCARD = ISREALCARD;
    }
    private String LOADTYPE;
    public String getLOADTYPE() {
        return LOADTYPE;
    }
    public void setLOADTYPE(String LOADTYPE) {
        this.LOADTYPE = LOADTYPE;
    }
    private String PAYORDER;
    public String getPAYORDER() {
        return PAYORDER;
    }
    public void setPAYORDER(String PAYORDER) {
        this.PAYORDER = PAYORDER;
    }
    private List<CardInfo> list;
    public List<CardInfo> getList() {
        return list;
    }
    public void setList(List<CardInfo> list) {
        this.list = list;
    }
    private boolean HCETERMINATEBYUE;
    public boolean isHCETERMINATEBYUE() {
        return HCETERMINATEBYUE;
    }
    public void setHCETERMINATEBYUE(boolean HCETERMINATEBYUE) {
        this.HCETERMINATEBYUE = HCETERMINATEBYUE;
    }
}
