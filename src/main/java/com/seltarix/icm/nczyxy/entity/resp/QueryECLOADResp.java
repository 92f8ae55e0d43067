/*
 * Carries a RspnInfo result head plus two strings, result and loadSp, each kept exactly as set.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class QueryECLOADResp implements Serializable {
    private RspnInfo rspnInfo;
    public RspnInfo getRspnInfo() {
        return rspnInfo;
    }
    public void setRspnInfo(RspnInfo rspnInfo) {
        this.rspnInfo = rspnInfo;
    }
    private String result;
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    /**
     * Stored as text and never parsed in this class.
     */
    private String loadSp;
    public String getLoadSp() {
        return loadSp;
    }
    public void setLoadSp(String loadSp) {
        this.loadSp = loadSp;
    }
}
