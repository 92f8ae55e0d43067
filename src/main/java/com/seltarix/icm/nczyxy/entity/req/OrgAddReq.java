/*
 * Holds four Strings, CONSUMEPWD, CARDNO, ACCNAME and MOBILE, each with a getter and setter that
 * store and return the value as given. The class applies no encoding to CONSUMEPWD and no format
 * check to MOBILE or CARDNO, so unset fields read null.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * Add an organisation by one of its cards (addOrg_url).
 */
public class OrgAddReq implements Serializable {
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
    private String MOBILE;
    public String getMOBILE() {
        return MOBILE;
    }
    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }
}
