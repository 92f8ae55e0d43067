/*
 * A serializable bean of two strings, RULECODE and RULENAME, each with a plain getter and setter.
 * Nothing keeps the code and the name in step.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class QCRuleInfo implements Serializable {
    private String RULECODE;

    public String getRULECODE() {
        return RULECODE;
    }

    public void setRULECODE(String RULECODE) {
        this.RULECODE = RULECODE;
    }
    private String RULENAME;

    public String getRULENAME() {
        return RULENAME;
    }

    public void setRULENAME(String RULENAME) {
        this.RULENAME = RULENAME;
    }
}
