/*
 * A serializable bean of two strings, rsCode and result, with plain getters and setters. Both stay
 * null until set, and nothing checks their values.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class CheckAccountOneBackInfo implements Serializable {
    private String rsCode;

    public String getRsCode() {
        return rsCode;
    }

    public void setRsCode(String rsCode) {
        this.rsCode = rsCode;
    }
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
