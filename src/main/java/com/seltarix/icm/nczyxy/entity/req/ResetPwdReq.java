/*
 * Pairs NEWPWD with MOBILE; both are stored as passed, without checks, and stay null if never set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class ResetPwdReq implements Serializable {
    private String NEWPWD;

    public String getNEWPWD() {
        return NEWPWD;
    }

    public void setNEWPWD(String NEWPWD) {
        this.NEWPWD = NEWPWD;
    }
    private String MOBILE;

    public String getMOBILE() {
        return MOBILE;
    }

    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }
}
