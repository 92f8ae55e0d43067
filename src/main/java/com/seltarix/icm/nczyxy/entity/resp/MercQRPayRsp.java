/*
 * Holds status, two amounts, tradNo and a nested RspnInfo; all are null until set, and the nested
 * object is kept by reference, not copied.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/** The answer to a merchant payment: status "1" paid, "2" failed, "3" pending; amount paid and order amount in fen. */
public class MercQRPayRsp implements Serializable {
    /**
     * status is a string, so a reader must compare it with "1", "2" or "3" as text; any other
     * value, or null, is stored without complaint.
     */
    private String status;
    /**
     * Both amounts are text in fen, so "1250" means 12.50; nothing here parses them or compares
     * amount with oriAmount.
     */
    private String amount;
    private String oriAmount;
    private String tradNo;
    private RspnInfo rspnInfo;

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

    public String getTradNo() {
        return tradNo;
    }

    public void setTradNo(String tradNo) {
        this.tradNo = tradNo;
    }

    public RspnInfo getRspnInfo() {
        return rspnInfo;
    }

    public void setRspnInfo(RspnInfo rspnInfo) {
        this.rspnInfo = rspnInfo;
    }
}
