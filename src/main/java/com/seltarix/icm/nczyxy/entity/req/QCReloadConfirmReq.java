/*
 * Holds LOADNO and RST as two free strings, null until set; the setters accept any value,
 * including empty text, without checks.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class QCReloadConfirmReq implements Serializable {
    private String LOADNO;

    public String getLOADNO() {
        return LOADNO;
    }

    public void setLOADNO(String LOADNO) {
        this.LOADNO = LOADNO;
    }
    private String RST;

    public String getRST() {
        return RST;
    }

    public void setRST(String RST) {
        this.RST = RST;
    }
}
