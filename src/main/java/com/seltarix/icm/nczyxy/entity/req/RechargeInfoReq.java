/*
 * Holds custId, loadFlag and tranAmt as three plain strings, each null until its setter runs.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * Online-card top-up request.
 */
public class RechargeInfoReq implements Serializable {
    private String custId;
    public String getCustId() {
        return custId;
    }
    public void setCustId(String custId) {
        this.custId = custId;
    }
    private String loadFlag;
    public String getLoadFlag() {
        return loadFlag;
    }
    public void setLoadFlag(String loadFlag) {
        this.loadFlag = loadFlag;
    }
    /**
     * tranAmt is text and is not checked, so "0", "-5" or an empty string is stored as given.
     */
    private String tranAmt;
    public String getTranAmt() {
        return tranAmt;
    }
    public void setTranAmt(String tranAmt) {
        this.tranAmt = tranAmt;
    }
}
