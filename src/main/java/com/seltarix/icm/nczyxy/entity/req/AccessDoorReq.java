/*
 * Holds the account and organisation values plus four visitor fields as Strings, declared together
 * ahead of plain getters and setters. No setter validates or converts its input, so each field
 * reads back exactly what was last set, or null if it was never set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** The owner's door code (getOwnerQrc) or a visitor's invite (getVititorQrc). */
public class AccessDoorReq implements Serializable {
    private String ACCID;
    private String ORGID;
    /**
     * The VISITOR fields are independent of ACCID and ORGID; the class does not require any of
     * them to be set together.
     */
    private String VISITORNAME;
    private String VISITORSEX;
    private String VISITORPHONE;
    /**
     * VISITORRESON keeps this spelling in the field and both accessors, so code that matches on
     * property names must use it as written.
     */
    private String VISITORRESON;

    public String getACCID() {
        return ACCID;
    }

    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }

    public String getVISITORNAME() {
        return VISITORNAME;
    }

    public void setVISITORNAME(String VISITORNAME) {
        this.VISITORNAME = VISITORNAME;
    }

    public String getVISITORSEX() {
        return VISITORSEX;
    }

    public void setVISITORSEX(String VISITORSEX) {
        this.VISITORSEX = VISITORSEX;
    }

    public String getVISITORPHONE() {
        return VISITORPHONE;
    }

    public void setVISITORPHONE(String VISITORPHONE) {
        this.VISITORPHONE = VISITORPHONE;
    }

    public String getVISITORRESON() {
        return VISITORRESON;
    }

    public void setVISITORRESON(String VISITORRESON) {
        this.VISITORRESON = VISITORRESON;
    }
}
