package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * Check of an online account's consume password (online_check_pwd_url); CONSUMEPWD in base64.
 */
public class AccVPwdReq implements Serializable {
    private String CONSUMEPWD;
    public String getCONSUMEPWD() {
        return CONSUMEPWD;
    }
    public void setCONSUMEPWD(String CONSUMEPWD) {
        this.CONSUMEPWD = CONSUMEPWD;
    }
    private String ACCID;
    public String getACCID() {
        return ACCID;
    }
    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
}
