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
    private String ISREALCARD;

    public String getISREALCARD() {
        return ISREALCARD;
    }

    public void setISREALCARD(String ISREALCARD) {
        this.ISREALCARD = ISREALCARD;
    }
    private String CARDBANKACCOUNT;

    public String getCARDBANKACCOUNT() {
        return CARDBANKACCOUNT;
    }

    public void setCARDBANKACCOUNT(String CARDBANKACCOUNT) {
        this.CARDBANKACCOUNT = CARDBANKACCOUNT;
    }
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    private int icon;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
    private int back_img;

    public int getBack_img() {
        return back_img;
    }

    public void setBack_img(int back_img) {
        this.back_img = back_img;
    }
}
