/*
 * A serializable bean of two strings, RETCODE and IMGHEX, each with a plain getter and setter.
 * Neither value is checked, and both stay null until set.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

/** A customer's photo: IMGHEX, the attachment file name. */
public class GetPhotoRsp implements Serializable {
    private String RETCODE;
    private String IMGHEX;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }

    public String getIMGHEX() {
        return IMGHEX;
    }

    public void setIMGHEX(String IMGHEX) {
        this.IMGHEX = IMGHEX;
    }
}
