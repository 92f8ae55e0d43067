/*
 * Holds the parts of a scanned collect code plus the rawData it came from and a hasAmount flag;
 * every field is set separately and none is derived from another.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

/** A person's collect code as scanned: flag 00, account code and name, amount in fen and remark. */
public class PersonQRData implements Serializable {
    private String flag;
    private String accCode;
    private String accName;
    /**
     * Text, so an amount of "1250" stays exactly as scanned; converting it to yuan is left to the
     * reader.
     */
    private String amount;
    private String mark;
    private String rawData;
    /**
     * Defaults to false and never follows amount, so a filled amount still reads false until
     * setHasAmount(true) is called.
     */
    private boolean hasAmount;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getAccCode() {
        return accCode;
    }

    public void setAccCode(String accCode) {
        this.accCode = accCode;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public boolean isHasAmount() {
        return hasAmount;
    }

    public void setHasAmount(boolean hasAmount) {
        this.hasAmount = hasAmount;
    }
}
