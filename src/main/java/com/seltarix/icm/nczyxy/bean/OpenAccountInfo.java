/*
 * A serializable bean of eight strings, each with a plain getter and setter. None is checked or
 * formatted, so every value is returned exactly as it was set.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

/**
 * A class III account to open: holder, ID and bank card.
 */
public class OpenAccountInfo implements Serializable {
    private String custName;
    public String getCustName() {
        return custName;
    }
    public void setCustName(String custName) {
        this.custName = custName;
    }
    private String idType;
    public String getIdType() {
        return idType;
    }
    public void setIdType(String idType) {
        this.idType = idType;
    }
    private String idNo;
    public String getIdNo() {
        return idNo;
    }
    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }
    /**
     * cardType and idType are free strings, and this bean doesn't limit them to any set of codes.
     */
    private String cardType;
    public String getCardType() {
        return cardType;
    }
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
    private String cvn2;
    public String getCvn2() {
        return cvn2;
    }
    public void setCvn2(String cvn2) {
        this.cvn2 = cvn2;
    }
    private String expired;
    public String getExpired() {
        return expired;
    }
    public void setExpired(String expired) {
        this.expired = expired;
    }
    private String payAccount;
    public String getPayAccount() {
        return payAccount;
    }
    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }
    /**
     * mobileNo is stored as text, so leading zeros or a plus sign are kept, and no length or digit
     * check is made.
     */
    private String mobileNo;
    public String getMobileNo() {
        return mobileNo;
    }
    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
