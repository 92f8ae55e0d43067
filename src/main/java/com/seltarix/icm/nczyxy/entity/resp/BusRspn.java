/*
 * Holds rjctCd and rjctInf as two strings, each null until set; nothing here keeps them consistent
 * with each other.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class BusRspn implements Serializable {
    private String rjctCd;

    public String getRjctCd() {
        return rjctCd;
    }

    public void setRjctCd(String rjctCd) {
        this.rjctCd = rjctCd;
    }
    private String rjctInf;

    public String getRjctInf() {
        return rjctInf;
    }

    public void setRjctInf(String rjctInf) {
        this.rjctInf = rjctInf;
    }
}
