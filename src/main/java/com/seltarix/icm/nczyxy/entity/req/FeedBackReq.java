/*
 * Holds a problem report's type, description, channel, app version, account and phone as Strings,
 * plus a list of PicItem entries that each wrap one String. Values are stored as given with no
 * length or presence check, and the list reference is kept rather than copied.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;
import java.util.List;

public class FeedBackReq implements Serializable {
    private String PROBLEMTYPE;

    public String getPROBLEMTYPE() {
        return PROBLEMTYPE;
    }

    public void setPROBLEMTYPE(String PROBLEMTYPE) {
        this.PROBLEMTYPE = PROBLEMTYPE;
    }
    private String PROBLEMDESC;

    public String getPROBLEMDESC() {
        return PROBLEMDESC;
    }

    public void setPROBLEMDESC(String PROBLEMDESC) {
        this.PROBLEMDESC = PROBLEMDESC;
    }
    private String CHANNEL;

    public String getCHANNEL() {
        return CHANNEL;
    }

    public void setCHANNEL(String CHANNEL) {
        this.CHANNEL = CHANNEL;
    }
    private String APPVERSION;

    public String getAPPVERSION() {
        return APPVERSION;
    }

    public void setAPPVERSION(String APPVERSION) {
        this.APPVERSION = APPVERSION;
    }
    private String ACCID;

    public String getACCID() {
        return ACCID;
    }

    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    private String PHONE;

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }
    /** The pictures, each a base64 JPEG. */
    private List<PicItem> REQLIST;

    /**
     * Returns the stored list itself, so a caller that adds to it changes this request.
     */
    public List<PicItem> getREQLIST() {
        return REQLIST;
    }

    public void setREQLIST(List<PicItem> REQLIST) {
        this.REQLIST = REQLIST;
    }

    /**
     * PicItem is a non-static inner class, so each instance needs an enclosing FeedBackReq and is
     * created as feedBack.new PicItem(); serializing a PicItem also serializes that enclosing
     * object.
     */
    public class PicItem implements Serializable {
        private String ITEM;

        public String getITEM() {
            return ITEM;
        }

        public void setITEM(String ITEM) {
            this.ITEM = ITEM;
        }
    }
}
