/*
 * Pairs a RspnInfo result head with a loadList of RetroInfo entries for the inquiry reply.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;
import java.util.List;

public class QCRetroInquiryRsp implements Serializable {
    private RspnInfo rspnInfo;

    public RspnInfo getRspnInfo() {
        return rspnInfo;
    }

    public void setRspnInfo(RspnInfo rspnInfo) {
        this.rspnInfo = rspnInfo;
    }
    /**
     * Null until setLoadList runs, so readers must treat null and an empty list as separate cases.
     */
    private List<RetroInfo> loadList;

    public List<RetroInfo> getLoadList() {
        return loadList;
    }

    public void setLoadList(List<RetroInfo> loadList) {
        this.loadList = loadList;
    }
}
