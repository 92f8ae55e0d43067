/*
 * A serializable bean of five string fields and one boolean flag, each with a plain getter and
 * setter that store and return the value with no validation.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class AccountOrg implements Serializable {
    private String ORGNAME;

    public String getORGNAME() {
        return ORGNAME;
    }

    public void setORGNAME(String ORGNAME) {
        this.ORGNAME = ORGNAME;
    }
    /**
     * ISDEFAULT is a primitive, so it reads false until set, while the string fields start as
     * null.
     */
    private boolean ISDEFAULT;

    public boolean isISDEFAULT() {
        return ISDEFAULT;
    }

    public void setISDEFAULT(boolean ISDEFAULT) {
        this.ISDEFAULT = ISDEFAULT;
    }
    private String ORGID;
    public String getORGID() {
        return ORGID;
    }
    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String ACCID;
    public String getACCID() {
        return ACCID;
    }
    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    private String APPIDOF;
    public String getAPPIDOF() {
        return APPIDOF;
    }
    public void setAPPIDOF(String APPIDOF) {
        this.APPIDOF = APPIDOF;
    }
    private String APPIDOL;
    public String getAPPIDOL() {
        return APPIDOL;
    }
    public void setAPPIDOL(String APPIDOL) {
        this.APPIDOL = APPIDOL;
    }
}
