/*
 * Holds one key entry of a push: its index, the key text and its id, all as strings.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** A key of a push: INDEX 1 offline purchase key, 2 online LUK. */
public class UICC_LUK {
    /**
     * INDEX is text, so tests against it compare strings such as "1" or "2", not numbers.
     */
    private String INDEX;
    private String LUK;
    private String LUK_ID;

    public String getINDEX() {
        return INDEX;
    }

    public void setINDEX(String INDEX) {
        this.INDEX = INDEX;
    }

    public String getLUK() {
        return LUK;
    }

    public void setLUK(String LUK) {
        this.LUK = LUK;
    }

    public String getLUK_ID() {
        return LUK_ID;
    }

    public void setLUK_ID(String LUK_ID) {
        this.LUK_ID = LUK_ID;
    }
}
