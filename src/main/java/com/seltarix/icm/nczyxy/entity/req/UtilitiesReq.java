/*
 * Holds ten strings for one purchase. The area, building and room each have an id field and a name
 * field, followed by ORGID, TRANAMT, PASSWORD and CUSTOMERID. All fields start null, and each
 * setter stores its value unchanged, with no checks.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** Buys electricity for a room (buyElec); TRANAMT in fen, PASSWORD base64. */
public class UtilitiesReq implements Serializable {
    /**
     * Each id has a matching name field; nothing here keeps an id and its name in step, so setting
     * one does not update the other.
     */
    private String AREAID;
    private String AREANAME;
    private String BUILDID;
    private String BUILDNAME;
    private String ROOMID;
    private String ROOMNAME;
    private String ORGID;
    /**
     * A fen is a hundredth of a yuan, so 12.50 is the string "1250"; the class does not check that
     * the text is a whole number.
     */
    private String TRANAMT;
    /**
     * The class does not encode PASSWORD, so the caller must pass it already encoded.
     */
    private String PASSWORD;
    private String CUSTOMERID;

    public String getAREAID() {
        return AREAID;
    }

    public void setAREAID(String AREAID) {
        this.AREAID = AREAID;
    }

    public String getAREANAME() {
        return AREANAME;
    }

    public void setAREANAME(String AREANAME) {
        this.AREANAME = AREANAME;
    }

    public String getBUILDID() {
        return BUILDID;
    }

    public void setBUILDID(String BUILDID) {
        this.BUILDID = BUILDID;
    }

    public String getBUILDNAME() {
        return BUILDNAME;
    }

    public void setBUILDNAME(String BUILDNAME) {
        this.BUILDNAME = BUILDNAME;
    }

    public String getROOMID() {
        return ROOMID;
    }

    public void setROOMID(String ROOMID) {
        this.ROOMID = ROOMID;
    }

    public String getROOMNAME() {
        return ROOMNAME;
    }

    public void setROOMNAME(String ROOMNAME) {
        this.ROOMNAME = ROOMNAME;
    }

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }

    public String getTRANAMT() {
        return TRANAMT;
    }

    public void setTRANAMT(String TRANAMT) {
        this.TRANAMT = TRANAMT;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getCUSTOMERID() {
        return CUSTOMERID;
    }

    public void setCUSTOMERID(String CUSTOMERID) {
        this.CUSTOMERID = CUSTOMERID;
    }
}
