/*
 * Collects eight String values about an account and a bank account behind getters and setters.
 * Each field is stored as given with no format, length or presence check, so a missing or
 * malformed BANKNO or BANKACCTCERTNO reaches whoever reads it unchanged.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * Bank card bound for agreement top-up (depositStateModify_url).
 */
public class CardLoadParamReq implements Serializable {
    private String ORGID;
    public String getORGID() {
        return ORGID;
    }
    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String ACCID;
    public String getACCID() {
        return ACCID;
    }
    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    /**
     * LOADTYPE and ACCTTYPE are free text; the class defines no allowed values for either.
     */
    private String LOADTYPE;
    public String getLOADTYPE() {
        return LOADTYPE;
    }
    public void setLOADTYPE(String LOADTYPE) {
        this.LOADTYPE = LOADTYPE;
    }
    /**
     * BANKACCTCERTNO, BANKACCTNAME and BANKACCTCERTTYPE are separate fields, so setting one
     * neither sets nor clears the others.
     */
    private String BANKACCTCERTNO;
    public String getBANKACCTCERTNO() {
        return BANKACCTCERTNO;
    }
    public void setBANKACCTCERTNO(String BANKACCTCERTNO) {
        this.BANKACCTCERTNO = BANKACCTCERTNO;
    }
    private String BANKACCTNAME;
    public String getBANKACCTNAME() {
        return BANKACCTNAME;
    }
    public void setBANKACCTNAME(String BANKACCTNAME) {
        this.BANKACCTNAME = BANKACCTNAME;
    }
    private String BANKACCTCERTTYPE;
    public String getBANKACCTCERTTYPE() {
        return BANKACCTCERTTYPE;
    }
    public void setBANKACCTCERTTYPE(String BANKACCTCERTTYPE) {
        this.BANKACCTCERTTYPE = BANKACCTCERTTYPE;
    }
    private String ACCTTYPE;
    public String getACCTTYPE() {
        return ACCTTYPE;
    }
    public void setACCTTYPE(String ACCTTYPE) {
        this.ACCTTYPE = ACCTTYPE;
    }
    private String BANKNO;
    public String getBANKNO() {
        return BANKNO;
    }
    public void setBANKNO(String BANKNO) {
        this.BANKNO = BANKNO;
    }
}
