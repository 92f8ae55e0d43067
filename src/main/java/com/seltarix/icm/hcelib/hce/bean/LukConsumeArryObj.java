/*
 * Holds the HCELIB and cloud card number of a LUK notice together with a list of per-LUK state
 * maps, each map holding string keys and string values.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 5.4 LUK consumed notice: the LUKs used (LUK_ID, status, reason) of a cloud card. */
public class LukConsumeArryObj {
    private String HCELIB;
    private String CLOUDNO;
    private java.util.List<java.util.Map<String, String>> lukStates;

    public String getHCELIB() {
        return HCELIB;
    }

    public void setHCELIB(String HCELIB) {
        this.HCELIB = HCELIB;
    }

    public String getCLOUDNO() {
        return CLOUDNO;
    }

    public void setCLOUDNO(String CLOUDNO) {
        this.CLOUDNO = CLOUDNO;
    }

    public java.util.List<java.util.Map<String, String>> getLukStates() {
        return lukStates;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it, or to its maps,
     * show through getLukStates.
     */
    public void setLukStates(java.util.List<java.util.Map<String, String>> lukStates) {
        this.lukStates = lukStates;
    }
}
