/*
 * Carries a pay channel reply: a RspnInfo result head and a payList of OutletType entries.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.util.List;
import java.io.Serializable;

public class PayChannelResp implements Serializable {
    private RspnInfo rspnInfo;
    public RspnInfo getRspnInfo() {
        return rspnInfo;
    }
    public void setRspnInfo(RspnInfo rspnInfo) {
        this.rspnInfo = rspnInfo;
    }
    /**
     * Since OutletType compares by its string, contains and indexOf on this list match by type
     * text.
     */
    private List<OutletType> payList;
    public List<OutletType> getPayList() {
        return payList;
    }
    public void setPayList(List<OutletType> payList) {
        this.payList = payList;
    }
}
