package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class AccountOrg implements Serializable {
    private String ORGNAME;

    public String getORGNAME() {
        return ORGNAME;
    }

    public void setORGNAME(String ORGNAME) {
        this.ORGNAME = ORGNAME;
    }
    private boolean ISDEFAULT;

    public boolean isISDEFAULT() {
        return ISDEFAULT;
    }

    public void setISDEFAULT(boolean ISDEFAULT) {
        this.ISDEFAULT = ISDEFAULT;
    }
}
