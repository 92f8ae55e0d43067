/*
 * A serializable bean that carries a card's values as loose fields. Most are strings, named in
 * both upper-case and camel-case styles, alongside three boolean flags, two ints and a list of
 * further CardInfo objects, so one instance can hold others of its own type. Every field has a
 * plain getter and setter that store and return the value unchanged, with no checks or
 * conversions. Nothing ties the fields together: any subset may be set, and the rest keep their
 * defaults, which are null for strings and the list, false for flags and zero for the ints.
 */
package com.seltarix.icm.nczyxy.bean;

import java.util.List;
import java.io.Serializable;

public class CardInfo implements Serializable {
    /**
     * CARDSERIALNO, CARDNO and CARDID are three separate strings. Setting one never fills the
     * others, so code that reads one must have set that same one.
     */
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
    /**
     * The balance is kept as text, so any sum or comparison needs a parse first, and a malformed
     * value is met by that parse, not by this bean.
     */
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
    /**
     * The three consume limits are strings like the balance. Nothing here checks that they are
     * numbers or that one limit falls within another.
     */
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
    /**
     * VALID, CARDSTATE and ISREALCARD are strings, not booleans, so any test on them has to
     * compare text. A null value here means the field was never set.
     */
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
    /**
     * The list holds nested objects of this same type. It is stored by reference and stays null
     * until set, so callers must check it before iterating.
     */
    private List<CardInfo> list;
    public List<CardInfo> getList() {
        return list;
    }
    public void setList(List<CardInfo> list) {
        this.list = list;
    }
    /**
     * This is the first of three primitive booleans. Unlike the strings it can't be null, so a
     * flag that was never set reads the same as one set to false.
     */
    private boolean HCETERMINATEBYUE;
    /**
     * The getters for the booleans start with is rather than get, following the JavaBeans rule for
     * primitive boolean properties.
     */
    public boolean isHCETERMINATEBYUE() {
        return HCETERMINATEBYUE;
    }
    public void setHCETERMINATEBYUE(boolean HCETERMINATEBYUE) {
        this.HCETERMINATEBYUE = HCETERMINATEBYUE;
    }

    /**
     * The area, building and room values each come as a pair of id and name strings. Nothing keeps
     * an id and its name in step, so setting one leaves the other as it was.
     */
    private String AREAID;

    public String getAREAID() {
        return AREAID;
    }

    public void setAREAID(String AREAID) {
        this.AREAID = AREAID;
    }

    private String AREANAME;

    public String getAREANAME() {
        return AREANAME;
    }

    public void setAREANAME(String AREANAME) {
        this.AREANAME = AREANAME;
    }

    private String BUILDID;

    public String getBUILDID() {
        return BUILDID;
    }

    public void setBUILDID(String BUILDID) {
        this.BUILDID = BUILDID;
    }

    private String BUILDNAME;

    public String getBUILDNAME() {
        return BUILDNAME;
    }

    public void setBUILDNAME(String BUILDNAME) {
        this.BUILDNAME = BUILDNAME;
    }

    private String CUSTOMERID;

    public String getCUSTOMERID() {
        return CUSTOMERID;
    }

    public void setCUSTOMERID(String CUSTOMERID) {
        this.CUSTOMERID = CUSTOMERID;
    }

    private String ORGID;

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }

    private String ROOMID;

    public String getROOMID() {
        return ROOMID;
    }

    public void setROOMID(String ROOMID) {
        this.ROOMID = ROOMID;
    }

    private String ROOMNAME;

    public String getROOMNAME() {
        return ROOMNAME;
    }

    public void setROOMNAME(String ROOMNAME) {
        this.ROOMNAME = ROOMNAME;
    }

    /**
     * TRANAMT and the later payMoney and saleMoney are all amounts held as text. They can differ
     * from one another, and nothing here relates them.
     */
    private String TRANAMT;

    public String getTRANAMT() {
        return TRANAMT;
    }

    public void setTRANAMT(String TRANAMT) {
        this.TRANAMT = TRANAMT;
    }

    /**
     * From here on the fields use camel-case names, and each getter and setter follows its own
     * field's naming style.
     */
    private String merchantNo;

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    private String payChanel;

    public String getPayChanel() {
        return payChanel;
    }

    public void setPayChanel(String payChanel) {
        this.payChanel = payChanel;
    }

    private String payMoney;

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    /**
     * payStatus and payType are strings, so this bean does not enforce any set of allowed values.
     */
    private String payStatus;

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    private String payType;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * qrCode and qrSweptTranNo are independent strings, and qrSweptOrder is a separate boolean.
     * Setting the flag doesn't require either string to be set.
     */
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    private String qrSweptTranNo;

    public String getQrSweptTranNo() {
        return qrSweptTranNo;
    }

    public void setQrSweptTranNo(String qrSweptTranNo) {
        this.qrSweptTranNo = qrSweptTranNo;
    }

    private boolean qrSweptOrder;

    public boolean isQrSweptOrder() {
        return qrSweptOrder;
    }

    public void setQrSweptOrder(boolean qrSweptOrder) {
        this.qrSweptOrder = qrSweptOrder;
    }

    private String receiveAccCode;

    public String getReceiveAccCode() {
        return receiveAccCode;
    }

    public void setReceiveAccCode(String receiveAccCode) {
        this.receiveAccCode = receiveAccCode;
    }

    private String remarks;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    private String saleMoney;

    public String getSaleMoney() {
        return saleMoney;
    }

    public void setSaleMoney(String saleMoney) {
        this.saleMoney = saleMoney;
    }





    /**
     * flag, icon and back_img are primitives. icon and back_img are ints that start at zero, so a
     * zero there can't be told apart from a value that was never set.
     */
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
