/*
 * Holds the card number, its organisation and the new name as three Strings, with no length or
 * character limit on CARDNAME and no check that CARDNO is set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * New alias of a card (modifyCardName_url).
 */
public class CardChangeNameReq implements Serializable {
    private String CARDNAME;
    public String getCARDNAME() {
        return CARDNAME;
    }
    public void setCARDNAME(String CARDNAME) {
        this.CARDNAME = CARDNAME;
    }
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
}
