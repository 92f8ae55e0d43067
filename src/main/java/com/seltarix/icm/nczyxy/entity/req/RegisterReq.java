/*
 * Holds LGNPWD, ACCID and MOBILE as three plain strings, each null until set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class RegisterReq implements Serializable {
    /**
     * LGNPWD is kept exactly as passed in; nothing here hashes, encodes or clears it.
     */
    private String LGNPWD;

    public String getLGNPWD() {
        return LGNPWD;
    }

    public void setLGNPWD(String LGNPWD) {
        this.LGNPWD = LGNPWD;
    }
    private String ACCID;

    public String getACCID() {
        return ACCID;
    }

    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    private String MOBILE;

    public String getMOBILE() {
        return MOBILE;
    }

    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }
}
