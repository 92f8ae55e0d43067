/*
 * A serializable bean of three strings, name, certNo and certType, each read and written through a
 * plain getter and setter. Nothing checks the values, and each is null until set.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class CardHolderInfo implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    private String certNo;

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }
    private String certType;

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }
}
