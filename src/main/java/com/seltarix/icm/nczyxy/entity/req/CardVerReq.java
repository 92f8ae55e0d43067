/*
 * Holds six String values: CONSUMEPWD, CARDNO, ACCNAME and ALLOWINIT, plus token and mobile in
 * lower-case names. Its first four fields match CardVerReqNew field for field, but the two classes
 * are not related by inheritance, so neither can stand in for the other.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class CardVerReq implements Serializable {
    private String CONSUMEPWD;

    public String getCONSUMEPWD() {
        return CONSUMEPWD;
    }

    public void setCONSUMEPWD(String CONSUMEPWD) {
        this.CONSUMEPWD = CONSUMEPWD;
    }
    private String CARDNO;

    public String getCARDNO() {
        return CARDNO;
    }

    public void setCARDNO(String CARDNO) {
        this.CARDNO = CARDNO;
    }
    private String ACCNAME;

    public String getACCNAME() {
        return ACCNAME;
    }

    public void setACCNAME(String ACCNAME) {
        this.ACCNAME = ACCNAME;
    }
    /**
     * ALLOWINIT is a String rather than a boolean, so the flag is held as text and interpreted by
     * whoever reads it.
     */
    private String ALLOWINIT;

    public String getALLOWINIT() {
        return ALLOWINIT;
    }

    public void setALLOWINIT(String ALLOWINIT) {
        this.ALLOWINIT = ALLOWINIT;
    }
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
