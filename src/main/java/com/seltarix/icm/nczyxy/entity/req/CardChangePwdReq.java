/*
 * Carries five String values for a password change: ACCTVALUE and ACCTTYPE, ORGID, and the OLDPWD
 * and NEWPWD pair. The class does not compare the two passwords, encode them or check that either
 * is non-null, so a request where both are equal is held like any other.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class CardChangePwdReq implements Serializable {
    private String ACCTVALUE;

    public String getACCTVALUE() {
        return ACCTVALUE;
    }

    public void setACCTVALUE(String ACCTVALUE) {
        this.ACCTVALUE = ACCTVALUE;
    }
    private String ACCTTYPE;

    public String getACCTTYPE() {
        return ACCTTYPE;
    }

    public void setACCTTYPE(String ACCTTYPE) {
        this.ACCTTYPE = ACCTTYPE;
    }
    private String ORGID;

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String OLDPWD;

    public String getOLDPWD() {
        return OLDPWD;
    }

    public void setOLDPWD(String OLDPWD) {
        this.OLDPWD = OLDPWD;
    }
    private String NEWPWD;

    public String getNEWPWD() {
        return NEWPWD;
    }

    public void setNEWPWD(String NEWPWD) {
        this.NEWPWD = NEWPWD;
    }
}
