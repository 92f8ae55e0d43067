/*
 * Holds twelve fields for one result report. Ten are strings, which start null, and two are ints,
 * exeResult and apduIndex, which start at 0. No serialVersionUID is declared, so any change to the
 * fields alters the computed one.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class WriteCardResultReq implements Serializable {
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
    /**
     * Because exeResult is a primitive int, an unset value reads as 0 and cannot be told apart
     * from a result explicitly set to 0.
     */
    private int exeResult;

    public int getExeResult() {
        return exeResult;
    }

    public void setExeResult(int exeResult) {
        this.exeResult = exeResult;
    }
    /**
     * apduIndex has the same 0 default, and no range is checked, so negative values are stored as
     * given.
     */
    private int apduIndex;

    public int getApduIndex() {
        return apduIndex;
    }

    public void setApduIndex(int apduIndex) {
        this.apduIndex = apduIndex;
    }
    private String rapdu;

    public String getRapdu() {
        return rapdu;
    }

    public void setRapdu(String rapdu) {
        this.rapdu = rapdu;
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
    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
    /**
     * The field and its accessors are spelled channnel, with three n's, so callers must use
     * getChannnel and setChannnel as spelled.
     */
    private String channnel;

    public String getChannnel() {
        return channnel;
    }

    public void setChannnel(String channnel) {
        this.channnel = channnel;
    }
    private String otherName;

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }
    /**
     * consumePwd is stored as given, without encoding, and stays in memory for as long as this
     * object does.
     */
    private String consumePwd;

    public String getConsumePwd() {
        return consumePwd;
    }

    public void setConsumePwd(String consumePwd) {
        this.consumePwd = consumePwd;
    }
}
