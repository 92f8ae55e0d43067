/*
 * Holds eighteen fields, from RETCODE to BANKACCOUNT, in one serializable bean. Every field is a
 * String and stays null until its setter runs. Values that look numeric, such as the counts,
 * therefore arrive as text and must be parsed by whoever reads them. No serialVersionUID is
 * declared, so adding, removing or renaming a field changes the computed one and breaks older
 * serialized copies.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class LoginRsp implements Serializable {
    private String RETCODE;

    public String getRETCODE() {
        return RETCODE;
    }

    public void setRETCODE(String RETCODE) {
        this.RETCODE = RETCODE;
    }
    /**
     * ISPASS is a string, not a boolean, so code reading it must compare text; null means it was
     * never set.
     */
    private String ISPASS;

    public String getISPASS() {
        return ISPASS;
    }

    public void setISPASS(String ISPASS) {
        this.ISPASS = ISPASS;
    }
    private String DEFAULTRESETPWD;

    public String getDEFAULTRESETPWD() {
        return DEFAULTRESETPWD;
    }

    public void setDEFAULTRESETPWD(String DEFAULTRESETPWD) {
        this.DEFAULTRESETPWD = DEFAULTRESETPWD;
    }
    /**
     * GETMAXFAILDNUM, LASTTESTNUM and FAILEDNUM are separate strings. Nothing here checks that
     * they agree or derives one from another, and "3" and "03" are both stored as given.
     */
    private String GETMAXFAILDNUM;

    public String getGETMAXFAILDNUM() {
        return GETMAXFAILDNUM;
    }

    public void setGETMAXFAILDNUM(String GETMAXFAILDNUM) {
        this.GETMAXFAILDNUM = GETMAXFAILDNUM;
    }
    private String LASTTESTNUM;

    public String getLASTTESTNUM() {
        return LASTTESTNUM;
    }

    public void setLASTTESTNUM(String LASTTESTNUM) {
        this.LASTTESTNUM = LASTTESTNUM;
    }
    private String FAILEDNUM;

    public String getFAILEDNUM() {
        return FAILEDNUM;
    }

    public void setFAILEDNUM(String FAILEDNUM) {
        this.FAILEDNUM = FAILEDNUM;
    }
    private String ACCID;

    public String getACCID() {
        return ACCID;
    }

    public void setACCID(String ACCID) {
        this.ACCID = ACCID;
    }
    private String MOBILE;

    public String getMOBILE() {
        return MOBILE;
    }

    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }
    private String ORGID;

    public String getORGID() {
        return ORGID;
    }

    public void setORGID(String ORGID) {
        this.ORGID = ORGID;
    }
    private String ORGNAME;

    public String getORGNAME() {
        return ORGNAME;
    }

    public void setORGNAME(String ORGNAME) {
        this.ORGNAME = ORGNAME;
    }
    private String APPIDOF;

    public String getAPPIDOF() {
        return APPIDOF;
    }

    public void setAPPIDOF(String APPIDOF) {
        this.APPIDOF = APPIDOF;
    }
    private String APPIDOL;

    public String getAPPIDOL() {
        return APPIDOL;
    }

    public void setAPPIDOL(String APPIDOL) {
        this.APPIDOL = APPIDOL;
    }
    /**
     * token has the same name as the token field of OrgQueryReq; nothing here copies it across, so
     * that is left to the caller.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    /**
     * ACCOUNTOL, ACCOUNTCLS1 and ACCOUNTCLS3 take any string, and none is checked against the
     * others.
     */
    private String ACCOUNTOL;

    public String getACCOUNTOL() {
        return ACCOUNTOL;
    }

    public void setACCOUNTOL(String ACCOUNTOL) {
        this.ACCOUNTOL = ACCOUNTOL;
    }
    private String ACCOUNTCLS1;

    public String getACCOUNTCLS1() {
        return ACCOUNTCLS1;
    }

    public void setACCOUNTCLS1(String ACCOUNTCLS1) {
        this.ACCOUNTCLS1 = ACCOUNTCLS1;
    }
    private String ACCOUNTCLS3;

    public String getACCOUNTCLS3() {
        return ACCOUNTCLS3;
    }

    public void setACCOUNTCLS3(String ACCOUNTCLS3) {
        this.ACCOUNTCLS3 = ACCOUNTCLS3;
    }
    private String OFFSTATE;

    public String getOFFSTATE() {
        return OFFSTATE;
    }

    public void setOFFSTATE(String OFFSTATE) {
        this.OFFSTATE = OFFSTATE;
    }
    /**
     * BANKACCOUNT is held as plain text with no masking, so it appears in full in any serialized
     * copy.
     */
    private String BANKACCOUNT;

    public String getBANKACCOUNT() {
        return BANKACCOUNT;
    }

    public void setBANKACCOUNT(String BANKACCOUNT) {
        this.BANKACCOUNT = BANKACCOUNT;
    }
}
