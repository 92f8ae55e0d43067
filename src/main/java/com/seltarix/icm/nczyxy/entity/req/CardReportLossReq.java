/*
 * Holds the card number, a password and the organisation as Strings with plain accessors; the
 * class does not encode PASSWORD itself and does not check that CARDNO or ORGID is present.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * Report a card lost (card_report_loss_url); PASSWORD in base64.
 */
public class CardReportLossReq implements Serializable {
    private String CARDNO;
    public String getCARDNO() {
        return CARDNO;
    }
    public void setCARDNO(String CARDNO) {
        this.CARDNO = CARDNO;
    }
    private String PASSWORD;
    public String getPASSWORD() {
        return PASSWORD;
    }
    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }
    private String ORGID;
    public String getORGID() {
        return ORGID;
    }
    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
}
