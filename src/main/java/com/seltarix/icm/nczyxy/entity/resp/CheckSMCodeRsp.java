/*
 * Holds one status string, null until set; no status values are defined or checked here.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class CheckSMCodeRsp implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
