/*
 * Holds RETCODE and MERCHANTNAME as two strings, each null until set; no RETCODE values are
 * defined or checked here.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/** A merchant's name (getMerchant_url). */
public class MercInfoRsp implements Serializable {
    private String RETCODE;
    /**
     * MERCHANTNAME is stored as given, with no trimming.
     */
    private String MERCHANTNAME;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }

    public String getMERCHANTNAME() {
        return MERCHANTNAME;
    }

    public void setMERCHANTNAME(String MERCHANTNAME) {
        this.MERCHANTNAME = MERCHANTNAME;
    }
}
