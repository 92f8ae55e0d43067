/*
 * Carries a codeList of QRCode entries, an invalidTime string and a RspnInfo result head, each
 * stored as set.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.qrpay.bean.QRCode;
import java.io.Serializable;
import java.util.List;

/** A batch of UnionPay pay codes, valid invalidTime seconds; rspnInfo code "Q0000" when issued. */
public class UniCodeRsp implements Serializable {
    private List<QRCode> codeList;
    /**
     * Seconds held as text: a reader must parse it, for example Integer.parseInt("60") gives 60,
     * and must handle null or non-digit input.
     */
    private String invalidTime;
    private RspnInfo rspnInfo;

    public List<QRCode> getCodeList() {
        return codeList;
    }

    public void setCodeList(List<QRCode> codeList) {
        this.codeList = codeList;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public RspnInfo getRspnInfo() {
        return rspnInfo;
    }

    public void setRspnInfo(RspnInfo rspnInfo) {
        this.rspnInfo = rspnInfo;
    }
}
