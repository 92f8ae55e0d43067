/*
 * Holds the account and organisation Strings, one boolean flag and a list of CardInfo entries
 * behind getters and setters.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.util.List;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import java.io.Serializable;

public class CardListInfoReq implements Serializable {
    private String ACCID;

    public String getACCID() {
        return ACCID;
    }

    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    private String ORGID;

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    /**
     * As a primitive boolean, QUERYHCEPARAM starts false and can never be null; its getter uses
     * the isX form for booleans.
     */
    private boolean QUERYHCEPARAM;

    public boolean isQUERYHCEPARAM() {
        return QUERYHCEPARAM;
    }

    public void setQUERYHCEPARAM(boolean QUERYHCEPARAM) {
        this.QUERYHCEPARAM = QUERYHCEPARAM;
    }
    /**
     * setREQLIST stores the caller's list reference and getREQLIST returns that same list, so
     * later changes to the caller's list show here; a null list stays null.
     */
    private List<CardInfo> REQLIST;
    public List<CardInfo> getREQLIST() {
        return REQLIST;
    }
    public void setREQLIST(List<CardInfo> REQLIST) {
        this.REQLIST = REQLIST;
    }
}
