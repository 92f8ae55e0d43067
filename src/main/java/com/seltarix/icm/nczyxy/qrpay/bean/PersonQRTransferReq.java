/*
 * Holds the six strings of a transfer request, amount, payeeId, password, remarks, channel and
 * userId, each stored exactly as set.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

/** A transfer to a person's account (personQRPay_transfer_url); amount in fen, password base64. */
public class PersonQRTransferReq implements Serializable {
    /**
     * Text such as "1250" for 12.50 yuan; AmountUtil.changeY2F produces this form from yuan text.
     */
    private String amount;
    private String payeeId;
    /**
     * No encoding happens here: setPassword stores its argument, so the caller must pass the
     * already encoded value.
     */
    private String password;
    private String remarks;
    private String channel;
    private String userId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(String payeeId) {
        this.payeeId = payeeId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
