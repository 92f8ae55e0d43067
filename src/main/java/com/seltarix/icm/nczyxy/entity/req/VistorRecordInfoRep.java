/*
 * Holds VISITORNAME, VISITORPHONE, VISITORSEX, VISITORRESON and APPLYTIME as five plain strings,
 * each null until set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class VistorRecordInfoRep implements Serializable {

    private String VISITORNAME;

    public String getVISITORNAME() {
        return VISITORNAME;
    }

    public void setVISITORNAME(String VISITORNAME) {
        this.VISITORNAME = VISITORNAME;
    }

    private String VISITORPHONE;

    public String getVISITORPHONE() {
        return VISITORPHONE;
    }

    public void setVISITORPHONE(String VISITORPHONE) {
        this.VISITORPHONE = VISITORPHONE;
    }

    /**
     * VISITORSEX takes any string; this class defines no fixed codes for it.
     */
    private String VISITORSEX;

    public String getVISITORSEX() {
        return VISITORSEX;
    }

    public void setVISITORSEX(String VISITORSEX) {
        this.VISITORSEX = VISITORSEX;
    }

    private String VISITORRESON;

    public String getVISITORRESON() {
        return VISITORRESON;
    }

    public void setVISITORRESON(String VISITORRESON) {
        this.VISITORRESON = VISITORRESON;
    }

    /**
     * APPLYTIME keeps whatever date and time format the caller supplies, since nothing here parses
     * it.
     */
    private String APPLYTIME;

    public String getAPPLYTIME() {
        return APPLYTIME;
    }

    public void setAPPLYTIME(String APPLYTIME) {
        this.APPLYTIME = APPLYTIME;
    }
}
