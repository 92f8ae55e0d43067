/*
 * Holds one RETCODE string that is set and returned unchanged; it is null until the setter is
 * called.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class UpdateNickNameRsp implements Serializable {
    private String RETCODE;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
}
