/*
 * Holds a cloud card number, the offline card block and its key list, without the response code
 * and reason that personalDataBoth and personalDataWithOnLine carry.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** Apply answer with the offline card. */
public class personalDataWithOffLine {
    private String CLOUDNO;
    private hceCardResponse HCE_CARD_RESPONSE;
    private java.util.List<Key> KEYS;

    public String getCLOUDNO() {
        return CLOUDNO;
    }

    public void setCLOUDNO(String CLOUDNO) {
        this.CLOUDNO = CLOUDNO;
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

    /**
     * The key list is stored as given, not copied; an empty list and a null list are both kept as
     * they are.
     */
    public void setKEYS(java.util.List<Key> KEYS) {
        this.KEYS = KEYS;
    }
}
