/*
 * Carries five String values for one cancel, with the fields declared first and plain accessors
 * after them. requestFlowNo and oriRequestFlowNo are separate fields with no link in this class:
 * nothing checks that both are set or that they differ. timeStamp is kept as text and never
 * parsed.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** A manual cancel of a terminal payment (qrCancelManual), read from the cancel QR code. */
public class CancelPay implements Serializable {
    private String custId;
    private String GID;
    private String requestFlowNo;
    private String timeStamp;
    private String oriRequestFlowNo;

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getGID() {
        return GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getRequestFlowNo() {
        return requestFlowNo;
    }

    public void setRequestFlowNo(String requestFlowNo) {
        this.requestFlowNo = requestFlowNo;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getOriRequestFlowNo() {
        return oriRequestFlowNo;
    }

    public void setOriRequestFlowNo(String oriRequestFlowNo) {
        this.oriRequestFlowNo = oriRequestFlowNo;
    }
}
