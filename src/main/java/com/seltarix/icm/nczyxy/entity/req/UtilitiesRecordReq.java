/*
 * Holds ROOMID, CUSTOMERID, ORGID, PAGESIZE and PAGENO as five strings, each null until set and
 * never validated here.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** A page of a room's electricity purchases (queryBuyElec) or meter readings (queryHdUsedDetail). */
public class UtilitiesRecordReq implements Serializable {
    private String ROOMID;
    private String CUSTOMERID;
    private String ORGID;
    /**
     * PAGESIZE and PAGENO are text and unchecked, so "0" or a negative value is stored as given;
     * the page field is named differently from TradeInfoReq, which uses CURRENTPAGENO.
     */
    private String PAGESIZE;
    private String PAGENO;

    public String getROOMID() {
        return ROOMID;
    }

    public void setROOMID(String ROOMID) {
        this.ROOMID = ROOMID;
    }

    public String getCUSTOMERID() {
        return CUSTOMERID;
    }

    public void setCUSTOMERID(String CUSTOMERID) {
        this.CUSTOMERID = CUSTOMERID;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }

    public String getPAGESIZE() {
        return PAGESIZE;
    }

    public void setPAGESIZE(String PAGESIZE) {
        this.PAGESIZE = PAGESIZE;
    }

    public String getPAGENO() {
        return PAGENO;
    }

    public void setPAGENO(String PAGENO) {
        this.PAGENO = PAGENO;
    }
}
