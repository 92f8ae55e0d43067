/*
 * Carries a transfer reply: status, amount and tradNo strings plus a RspnInfo head, all filled by
 * setters with no checks.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import com.seltarix.icm.nczyxy.entity.resp.RspnInfo;
import java.io.Serializable;

/** The answer to a transfer: status "1" paid, "2" failed, "3" pending; rspnInfo code and text. */
public class PersonQRTransferRsp implements Serializable {
    /**
     * Held as text, so compare it with equals("1") and so on; null or any other value matches none
     * of the three states.
     */
    private String status;
    private String amount;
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
