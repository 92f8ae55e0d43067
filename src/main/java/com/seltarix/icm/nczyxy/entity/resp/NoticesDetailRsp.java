/*
 * Carries a notice detail reply: RETCODE text and the notice body in INFOTEXT, both stored as
 * given.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class NoticesDetailRsp implements Serializable {
    private String RETCODE;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
    /**
     * Null until setINFOTEXT runs, so readers must allow for it.
     */
    private String INFOTEXT;

    public String getINFOTEXT() {
        return INFOTEXT;
    }

    public void setINFOTEXT(String INFOTEXT) {
        this.INFOTEXT = INFOTEXT;
    }
}
