/*
 * Pairs RETCODE text with a RESLIST of TradeInfoRsp records; the list is the caller's own
 * reference, neither copied nor checked.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;
import java.util.List;

/**
 * One page of trades.
 */
public class TradeQueryRsp implements Serializable {
    private String RETCODE;
    public String getRETCODE() {
        return RETCODE;
    }
    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
    private List<TradeInfoRsp> RESLIST;
    public List<TradeInfoRsp> getRESLIST() {
        return RESLIST;
    }
    /**
     * Passing null clears the list.
     */
    public void setRESLIST(List<TradeInfoRsp> RESLIST) {
        this.RESLIST = RESLIST;
    }
}
