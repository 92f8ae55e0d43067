/*
 * Carries a LANGUAGE code and a REFRESHDATE as two Strings kept as text, with no parsing or
 * default, so unset ones stay null.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class ErrorCodeInfoReq implements Serializable {
    private String LANGUAGE;

    public String getLANGUAGE() {
        return LANGUAGE;
    }

    public void setLANGUAGE(String LANGUAGE) {
        this.LANGUAGE = LANGUAGE;
    }
    private String REFRESHDATE;

    public String getREFRESHDATE() {
        return REFRESHDATE;
    }

    public void setREFRESHDATE(String REFRESHDATE) {
        this.REFRESHDATE = REFRESHDATE;
    }
}
