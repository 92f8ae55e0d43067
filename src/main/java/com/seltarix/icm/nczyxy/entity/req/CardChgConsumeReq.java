/*
 * Holds a card's number, organisation, account type and three limit values, each as a String with
 * a getter and setter. The limits are text, not numbers, so nothing here checks that they are
 * numeric, non-negative or ordered against one another; any parsing, and the unit they are read
 * in, are fixed by the code that consumes this object.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class CardChgConsumeReq implements Serializable {
    private String CARDNO;

    public String getCARDNO() {
        return CARDNO;
    }

    public void setCARDNO(String CARDNO) {
        this.CARDNO = CARDNO;
    }
    private String ORGID;

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String LIMITONCE;

    public String getLIMITONCE() {
        return LIMITONCE;
    }

    public void setLIMITONCE(String LIMITONCE) {
        this.LIMITONCE = LIMITONCE;
    }
    private String LIMITONCENOPWD;

    public String getLIMITONCENOPWD() {
        return LIMITONCENOPWD;
    }

    public void setLIMITONCENOPWD(String LIMITONCENOPWD) {
        this.LIMITONCENOPWD = LIMITONCENOPWD;
    }
    private String LIMITTODAY;

    public String getLIMITTODAY() {
        return LIMITTODAY;
    }

    public void setLIMITTODAY(String LIMITTODAY) {
        this.LIMITTODAY = LIMITTODAY;
    }
    private String ACCTTYPE;

    public String getACCTTYPE() {
        return ACCTTYPE;
    }

    public void setACCTTYPE(String ACCTTYPE) {
        this.ACCTTYPE = ACCTTYPE;
    }
}
