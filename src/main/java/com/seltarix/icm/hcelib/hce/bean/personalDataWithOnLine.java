/*
 * Holds a cloud card number, a response code and reason, and the online card profile; it is
 * personalDataBoth without the offline block and its keys.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** Apply answer with the online card. */
public class personalDataWithOnLine {
    private String CLOUDNO;
    private String RESPCODE;
    private String RESPREASON;
    /**
     * The profile is the same unionpayCardProfile type carried by olCardParamResp, so one instance
     * can be handed to either.
     */
    private unionpayCardProfile unionpayCardProfile;

    public String getCLOUDNO() {
        return CLOUDNO;
    }

    public void setCLOUDNO(String CLOUDNO) {
        this.CLOUDNO = CLOUDNO;
    }

    public String getRESPCODE() {
        return RESPCODE;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public String getRESPREASON() {
        return RESPREASON;
    }

    public void setRESPREASON(String RESPREASON) {
        this.RESPREASON = RESPREASON;
    }

    public unionpayCardProfile getUnionpayCardProfile() {
        return unionpayCardProfile;
    }

    public void setUnionpayCardProfile(unionpayCardProfile unionpayCardProfile) {
        this.unionpayCardProfile = unionpayCardProfile;
    }
}
