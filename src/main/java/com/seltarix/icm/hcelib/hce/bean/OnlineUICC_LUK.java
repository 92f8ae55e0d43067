package com.seltarix.icm.hcelib.hce.bean;

/** An online LUK as the HCE SDK reads it. */
public class OnlineUICC_LUK {
    private String LUK;
    private String LUK_ID;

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
