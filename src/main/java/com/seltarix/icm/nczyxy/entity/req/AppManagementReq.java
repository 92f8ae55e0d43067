/*
 * Groups nine String values of one app-management request behind getters and setters. Names here
 * use camel case, unlike the upper-case request beans beside it, so property names taken from the
 * accessors differ in style between these classes. No field is checked or defaulted, and unset
 * ones stay null.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class AppManagementReq implements Serializable {
    private String aid;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
    private String appVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    private String pamid;

    public String getPamid() {
        return pamid;
    }

    public void setPamid(String pamid) {
        this.pamid = pamid;
    }
    private String operType;

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }
    private String custId;

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
    private String otherName;

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }
    /**
     * consumePwd is held in whatever form the caller passes; this class applies no encoding or
     * masking of its own.
     */
    private String consumePwd;

    public String getConsumePwd() {
        return consumePwd;
    }

    public void setConsumePwd(String consumePwd) {
        this.consumePwd = consumePwd;
    }
    /**
     * channnel is spelled with three n's in the field and both accessors, so its property name is
     * channnel, not channel.
     */
    private String channnel;

    public String getChannnel() {
        return channnel;
    }

    public void setChannnel(String channnel) {
        this.channnel = channnel;
    }
}
