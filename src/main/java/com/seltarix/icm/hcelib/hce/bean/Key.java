/*
 * Holds the type, index and value of one key as three text fields; personalDataBoth and
 * personalDataWithOffLine carry lists of these under KEYS.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** A key of the offline card. */
public class Key {
    private String TYPE;
    private String KEYINDEX;
    private String KEY;

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getKEYINDEX() {
        return KEYINDEX;
    }

    public void setKEYINDEX(String KEYINDEX) {
        this.KEYINDEX = KEYINDEX;
    }

    public String getKEY() {
        return KEY;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }
}
