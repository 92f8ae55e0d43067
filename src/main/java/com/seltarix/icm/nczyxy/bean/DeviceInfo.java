/*
 * A serializable bean of a name, an address, a default flag and an int ID. Its equality and hash
 * depend on the name and address alone.
 */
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
    /**
     * ID has a setter but no getter, and it plays no part in equals or hashCode, so two entries
     * with different IDs still match.
     */
    private int ID;
    public void setID(int ID) {
        this.ID = ID;
    }

    /** Two entries of one name and address are the same device (the device screens save a set). */
    @Override
    public boolean equals(Object o) {
        // String.valueOf maps a null field to the text null. As a result, two entries with null
        // names compare equal, and a null name also equals a name that is literally the text null.
        return o instanceof DeviceInfo && String.valueOf(NAME).equals(String.valueOf(((DeviceInfo) o).NAME))
                && String.valueOf(ADDRESS).equals(String.valueOf(((DeviceInfo) o).ADDRESS));
    }

    @Override
    public int hashCode() {
        // The hash uses the same two values as equals, so equal entries always share a hash.
        return String.valueOf(NAME).hashCode() * 31 + String.valueOf(ADDRESS).hashCode();
    }
}
