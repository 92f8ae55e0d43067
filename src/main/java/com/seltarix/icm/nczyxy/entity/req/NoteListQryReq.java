/*
 * Holds four paging and account values as Strings: LASTINFOID, ACCID, PAGESIZE and CURRENTPAGENO.
 * Because PAGESIZE and CURRENTPAGENO are text, nothing here checks that they are positive or
 * numeric, and LASTINFOID may be set with or without a page number.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class NoteListQryReq implements Serializable {
    private String LASTINFOID;

    public String getLASTINFOID() {
        return LASTINFOID;
    }

    public void setLASTINFOID(String LASTINFOID) {
        this.LASTINFOID = LASTINFOID;
    }
    private String ACCID;

    public String getACCID() {
        return ACCID;
    }

    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    private String PAGESIZE;

    public String getPAGESIZE() {
        return PAGESIZE;
    }

    public void setPAGESIZE(String PAGESIZE) {
        this.PAGESIZE = PAGESIZE;
    }
    private String CURRENTPAGENO;

    public String getCURRENTPAGENO() {
        return CURRENTPAGENO;
    }

    public void setCURRENTPAGENO(String CURRENTPAGENO) {
        this.CURRENTPAGENO = CURRENTPAGENO;
    }
}
