package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String NAME;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }
    private String ADDRESS;

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }
    private boolean ISDEFAULT;
    public boolean isISDEFAULT() {
        return ISDEFAULT;
    }
    public void setISDEFAULT(boolean ISDEFAULT) {
        this.ISDEFAULT = ISDEFAULT;
    }
}
