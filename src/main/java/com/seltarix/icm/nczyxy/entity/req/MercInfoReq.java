package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** Looks up a merchant by number (getMerchant_url). */
public class MercInfoReq implements Serializable {
    private String MERCHANTNO;

    public String getMERCHANTNO() {
        return MERCHANTNO;
    }

    public void setMERCHANTNO(String MERCHANTNO) {
        this.MERCHANTNO = MERCHANTNO;
    }
}
