/*
 * Holds eight Strings for one payment, declared together before their getters and setters. Nothing
 * is validated: amount stays text, so a value like "1050" is never parsed here, and a negative or
 * non-numeric amount passes through unchanged.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** A payment to a merchant's code (userQRPay_mainScan_url, mainOrderPay4ZX_url); amount in fen, password base64. */
public class MercQRPayReq implements Serializable {
    private String amount;
    private String name;
    private String password;
    /**
     * payOrgId, qrcode and merchantNo are independent fields; the class does not derive one from
     * another, so the caller must set each one.
     */
    private String payOrgId;
    private String qrcode;
    private String userId;
    private String merchantNo;
    /**
     * payType is free text with no fixed set of values in this class.
     */
    private String payType;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPayOrgId() {
        return payOrgId;
    }

    public void setPayOrgId(String payOrgId) {
        this.payOrgId = payOrgId;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
