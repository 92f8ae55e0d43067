/*
 * Holds only the RETCODE string of the reply, stored and returned unchanged; it stays null until
 * set.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/**
 * Answer to a load confirmation.
 */
public class QCRetroCollectionconfirmResp implements Serializable {
    private String RETCODE;
    public String getRETCODE() {
        return RETCODE;
    }
    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
}
