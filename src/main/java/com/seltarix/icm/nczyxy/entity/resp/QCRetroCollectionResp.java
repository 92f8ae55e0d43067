/*
 * Holds four reply values, RETCODE, MAC2, TRANDATE and TRANTIME, as plain strings that are set and
 * read without conversion.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/**
 * MAC2 of a pending load (loadBoardReceive, receiveSubsidy).
 */
public class QCRetroCollectionResp implements Serializable {
    private String RETCODE;
    public String getRETCODE() {
        return RETCODE;
    }
    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
    /**
     * Kept as text; this class does no hex or byte conversion.
     */
    private String MAC2;
    public String getMAC2() {
        return MAC2;
    }
    public void setMAC2(String MAC2) {
        this.MAC2 = MAC2;
    }
    /**
     * Date and time arrive as separate strings, and this class never combines or parses them.
     */
    private String TRANDATE;
    public String getTRANDATE() {
        return TRANDATE;
    }
    public void setTRANDATE(String TRANDATE) {
        this.TRANDATE = TRANDATE;
    }
    private String TRANTIME;
    public String getTRANTIME() {
        return TRANTIME;
    }
    public void setTRANTIME(String TRANTIME) {
        this.TRANTIME = TRANTIME;
    }
}
