/*
 * Holds the filter and paging values for one trade-list request as seven strings, each null until
 * set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * One page of trades (getTrade_url).
 */
public class TradeInfoReq implements Serializable {
    private String CARDNO;
    public String getCARDNO() {
        return CARDNO;
    }
    public void setCARDNO(String CARDNO) {
        this.CARDNO = CARDNO;
    }
    private String ACCID;
    public String getACCID() {
        return ACCID;
    }
    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    /**
     * TRCATE and ACCTTYPE take any string; this class defines no allowed set of values for either.
     */
    private String TRCATE;
    public String getTRCATE() {
        return TRCATE;
    }
    public void setTRCATE(String TRCATE) {
        this.TRCATE = TRCATE;
    }
    private String ACCTTYPE;
    public String getACCTTYPE() {
        return ACCTTYPE;
    }
    public void setACCTTYPE(String ACCTTYPE) {
        this.ACCTTYPE = ACCTTYPE;
    }
    private String ORGID;
    public String getORGID() {
        return ORGID;
    }
    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    /**
     * CURRENTPAGENO and PAGESIZE are text, so the caller must format them; nothing here checks
     * that they are positive whole numbers, so "0" or "abc" is stored as given.
     */
    private String CURRENTPAGENO;
    public String getCURRENTPAGENO() {
        return CURRENTPAGENO;
    }
    public void setCURRENTPAGENO(String CURRENTPAGENO) {
        this.CURRENTPAGENO = CURRENTPAGENO;
    }
    private String PAGESIZE;
    public String getPAGESIZE() {
        return PAGESIZE;
    }
    public void setPAGESIZE(String PAGESIZE) {
        this.PAGESIZE = PAGESIZE;
    }
}
