/*
 * Holds a cloud card number, a response code and reason, the offline card block with its key list,
 * and the online profile, so one object carries both card kinds.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** Apply answer with the offline and the online card. */
public class personalDataBoth {
    private String CLOUDNO;
    private String RESPCODE;
    private String RESPREASON;
    /**
     * Same type and field name as in personalDataWithOffLine, so the offline part can be moved
     * between the two with the matching getter and setter.
     */
    private hceCardResponse HCE_CARD_RESPONSE;
    private java.util.List<Key> KEYS;
    /**
     * Same type as personalDataWithOnLine.unionpayCardProfile; the object is stored by reference,
     * so copying it across shares one instance.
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

    public hceCardResponse getHCE_CARD_RESPONSE() {
        return HCE_CARD_RESPONSE;
    }

    public void setHCE_CARD_RESPONSE(hceCardResponse HCE_CARD_RESPONSE) {
        this.HCE_CARD_RESPONSE = HCE_CARD_RESPONSE;
    }

    public java.util.List<Key> getKEYS() {
        return KEYS;
    }

    public void setKEYS(java.util.List<Key> KEYS) {
        this.KEYS = KEYS;
    }

    public unionpayCardProfile getUnionpayCardProfile() {
        return unionpayCardProfile;
    }

    public void setUnionpayCardProfile(unionpayCardProfile unionpayCardProfile) {
        this.unionpayCardProfile = unionpayCardProfile;
    }
}
