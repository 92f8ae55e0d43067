/*
 * Holds eight login values as Strings: the LGNVALUE, LGNPWD and LGNTYPE triple, ORGID, and the
 * camel-case libID, macAddress, imei and appName. No setter checks, encodes or defaults anything,
 * so unset fields stay null.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class LoginReq implements Serializable {
    private String LGNVALUE;

    public String getLGNVALUE() {
        return LGNVALUE;
    }

    public void setLGNVALUE(String LGNVALUE) {
        this.LGNVALUE = LGNVALUE;
    }
    private String LGNPWD;

    public String getLGNPWD() {
        return LGNPWD;
    }

    public void setLGNPWD(String LGNPWD) {
        this.LGNPWD = LGNPWD;
    }
    /**
     * LGNTYPE is plain text with no allowed values defined here, so how LGNVALUE is read for a
     * given type is up to the code that receives it.
     */
    private String LGNTYPE;

    public String getLGNTYPE() {
        return LGNTYPE;
    }

    public void setLGNTYPE(String LGNTYPE) {
        this.LGNTYPE = LGNTYPE;
    }
    private String ORGID;

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String libID;

    public String getLibID() {
        return libID;
    }

    public void setLibID(String libID) {
        this.libID = libID;
    }
    /**
     * macAddress, imei and appName share names with fields of AppRegisterInfo, but the two classes
     * are unrelated types, so values move between them only by copying.
     */
    private String macAddress;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    private String imei;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
