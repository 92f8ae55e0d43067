/*
 * Holds a response code, its reason and a unionpayCardProfile, with lower camel case field names
 * unlike the upper case RESPCODE beans.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** Card parameters as the HCE SDK reads them (HCECardParamResponse). */
public class olCardParamResp {
    private String respCode;
    private String respReason;
    /**
     * Field and type share the name unionpayCardProfile; the same profile type is carried by
     * personalDataBoth and personalDataWithOnLine.
     */
    private unionpayCardProfile unionpayCardProfile;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespReason() {
        return respReason;
    }

    public void setRespReason(String respReason) {
        this.respReason = respReason;
    }

    public unionpayCardProfile getUnionpayCardProfile() {
        return unionpayCardProfile;
    }

    public void setUnionpayCardProfile(unionpayCardProfile unionpayCardProfile) {
        this.unionpayCardProfile = unionpayCardProfile;
    }
}
