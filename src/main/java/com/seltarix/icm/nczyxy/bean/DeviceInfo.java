package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

/** A saved Bluetooth terminal or bracelet; two entries of one name and address are the same device. */
public class DeviceInfo implements Serializable {
    private int ID;
    private boolean ISDEFAULT;
    private String NAME;

    public void setID(int ID) {
        this.ID = ID;
    }

    public boolean isISDEFAULT() {
        return ISDEFAULT;
    }

    public void setISDEFAULT(boolean ISDEFAULT) {
        this.ISDEFAULT = ISDEFAULT;
    }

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

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInfo && String.valueOf(NAME).equals(String.valueOf(((DeviceInfo) o).NAME))
                && String.valueOf(ADDRESS).equals(String.valueOf(((DeviceInfo) o).ADDRESS));
    }

    @Override
    public int hashCode() {
        return String.valueOf(NAME).hashCode() * 31 + String.valueOf(ADDRESS).hashCode();
    }
}
