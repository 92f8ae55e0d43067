package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class OpenAccountOneInfo implements Serializable {
    private String acodeId;

    public String getAcodeId() {
        return acodeId;
    }

    public void setAcodeId(String acodeId) {
        this.acodeId = acodeId;
    }
}
