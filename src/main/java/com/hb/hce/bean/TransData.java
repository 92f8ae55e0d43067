/*
 * Plain holder for one transaction's type, date and amount, whose setters do no validation.
 */
package com.hb.hce.bean;

import java.util.Date;

/**
 * 一笔交易的类型、日期和金额
 */
public class TransData {
    private String transType;
    /**
     * The getter returns this Date object itself, so changing the returned Date changes the
     * record.
     */
    private Date transDate;
    /**
     * Kept as a double, whereas HCETradeLogResponse.TradeLog carries transAmount as a String.
     */
    private double transAmount;

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public Date getTransDate() {
        return transDate;
    }

    public void setTransDate(Date transDate) {
        this.transDate = transDate;
    }

    public double getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(double transAmount) {
        this.transAmount = transAmount;
    }
}
