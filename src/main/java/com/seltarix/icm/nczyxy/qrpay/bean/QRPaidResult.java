/*
 * Holds ten string fields that a paid result or a payer announcement fills; any field whose setter
 * is never called stays null.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

/** The result of a QR payment or transfer, pushed by the server (or the payer's announcement: userId, name). */
public class QRPaidResult implements Serializable {
    /**
     * Null until set, so compare it as a constant's equals(status) to avoid a
     * NullPointerException.
     */
    private String status;
    /**
     * amount and oriAmount are separate strings, and nothing here ties one to the other.
     */
    private String amount;
    private String oriAmount;
    private String payeeName;
    private String payeeId;
    private String tradNo;
    /**
     * name and userId carry the payer's announcement, while payeeName and payeeId describe the
     * payee; they are never copied into each other.
     */
    private String name;
    private String userId;
    /**
     * Kept as text, with no format check or parsing.
     */
    private String payTime;
    private String remarks;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOriAmount() {
        return oriAmount;
    }

    public void setOriAmount(String oriAmount) {
        this.oriAmount = oriAmount;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(String payeeId) {
        this.payeeId = payeeId;
    }

    public String getTradNo() {
        return tradNo;
    }

    public void setTradNo(String tradNo) {
        this.tradNo = tradNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
