/*
 * A serializable bean of four strings for one notice: an id, a type, a subject and a start date.
 * NoticesAdapter reads the last three to build each row.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class NoteListItem implements Serializable {
    private String INFOID;

    public String getINFOID() {
        return INFOID;
    }

    public void setINFOID(String INFOID) {
        this.INFOID = INFOID;
    }
    private String INFOTYPE;

    public String getINFOTYPE() {
        return INFOTYPE;
    }

    public void setINFOTYPE(String INFOTYPE) {
        this.INFOTYPE = INFOTYPE;
    }
    private String INFOSUBJECT;

    public String getINFOSUBJECT() {
        return INFOSUBJECT;
    }

    public void setINFOSUBJECT(String INFOSUBJECT) {
        this.INFOSUBJECT = INFOSUBJECT;
    }
    /**
     * NoticesAdapter reformats STARTDATE only when it has at least eight characters; shorter or
     * null values are shown as they are.
     */
    private String STARTDATE;

    public String getSTARTDATE() {
        return STARTDATE;
    }

    public void setSTARTDATE(String STARTDATE) {
        this.STARTDATE = STARTDATE;
    }
}
