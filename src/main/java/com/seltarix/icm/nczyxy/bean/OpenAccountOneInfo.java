/*
 * A serializable bean of nine strings, each stored and returned unchanged by a plain getter and
 * setter with no checks.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class OpenAccountOneInfo implements Serializable {
    /**
     * acodeId and frontUrl are extra to the fields this bean shares with OpenAccountInfo, and
     * nothing here requires them to be set.
     */
    private String acodeId;
    public String getAcodeId() {
        return acodeId;
    }
    public void setAcodeId(String acodeId) {
        this.acodeId = acodeId;
    }
    private String frontUrl;
    public String getFrontUrl() {
        return frontUrl;
    }
    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }
    /**
     * custName, idType, idNo, payAccount and mobileNo share names with fields of OpenAccountInfo.
     * The two classes are unrelated types, though, so values must be copied across field by field.
     */
    private String custName;
    public String getCustName() {
        return custName;
    }
    public void setCustName(String custName) {
        this.custName = custName;
    }
    private String idType;
    public String getIdType() {
        return idType;
    }
    public void setIdType(String idType) {
        this.idType = idType;
    }
    private String idNo;
    public String getIdNo() {
        return idNo;
    }
    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }
    private String payAccount;
    public String getPayAccount() {
        return payAccount;
    }
    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }
    private String mobileNo;
    public String getMobileNo() {
        return mobileNo;
    }
    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
    /**
     * customerId and orgId are camel-case strings, not linked to the upper-case CUSTOMERID and
     * ORGID of CardInfo.
     */
    private String customerId;
    public String getCustomerId() {
        return customerId;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    private String orgId;
    public String getOrgId() {
        return orgId;
    }
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }


}
