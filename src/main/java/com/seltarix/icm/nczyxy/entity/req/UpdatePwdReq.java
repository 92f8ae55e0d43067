/*
 * Holds MOBILE, OLDPWD and NEWPWD as three plain strings, each null until set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class UpdatePwdReq implements Serializable {
    private String MOBILE;

    public String getMOBILE() {
        return MOBILE;
    }

    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }
    private String OLDPWD;

    public String getOLDPWD() {
        return OLDPWD;
    }

    public void setOLDPWD(String OLDPWD) {
        this.OLDPWD = OLDPWD;
    }
    /**
     * Nothing here compares NEWPWD with OLDPWD or encodes either, so equal values are accepted.
     */
    private String NEWPWD;

    public String getNEWPWD() {
        return NEWPWD;
    }

    public void setNEWPWD(String NEWPWD) {
        this.NEWPWD = NEWPWD;
    }
}
