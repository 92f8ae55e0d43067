/*
 * Carries the String values of one account-scoped request through plain getters and setters.
 * Nothing is checked, trimmed or converted, so each unset field reads back as null. STARTDATE and
 * VERSIONID are kept as text, so any format rule for them lives with whoever fills or reads this
 * object.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class AccInfoReq implements Serializable {
    private String ACCID;

    public String getACCID() {
        return ACCID;
    }

    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    private String ORGID;

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String INFOID;

    public String getINFOID() {
        return INFOID;
    }

    public void setINFOID(String INFOID) {
        this.INFOID = INFOID;
    }
    private String STARTDATE;

    public String getSTARTDATE() {
        return STARTDATE;
    }

    public void setSTARTDATE(String STARTDATE) {
        this.STARTDATE = STARTDATE;
    }
    private String VERSIONID;

    public String getVERSIONID() {
        return VERSIONID;
    }

    public void setVERSIONID(String VERSIONID) {
        this.VERSIONID = VERSIONID;
    }
    /**
     * token is the one lower-case field here, so its accessors are getToken and setToken, unlike
     * the upper-case names around it.
     */
    private String token;
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    private String CODEID;
    public String getCODEID() {
        return CODEID;
    }
    public void setCODEID(String CODEID) {
        this.CODEID = CODEID;
    }
}
