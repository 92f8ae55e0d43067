/*
 * Holds fourteen text fields describing an offline card, from its ids, expiry and status to holder
 * details, limits, a date and two org numbers, and is carried under HCE_CARD_RESPONSE in
 * personalDataBoth and personalDataWithOffLine.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** The offline card data of an apply. */
public class hceCardResponse {
    private String UID;
    private String CARDID;
    /**
     * A String, so no date format is imposed here; the value is kept exactly as set.
     */
    private String EXPIRYDATE;
    /**
     * Status is text; no set of allowed values is enforced, so any string set here is kept.
     */
    private String CARDSTATUS;
    private String CARDTYPECODE;
    private String NAME;
    private String CERTNO;
    private String CERTTYPE;
    private String PASSWORD;
    /**
     * Both limits are text rather than numbers, so comparing them needs a parse by the caller: as
     * strings "90" sorts after "100".
     */
    private String SINGLELIMIT;
    private String TOTALLIMIT;
    /**
     * Text like EXPIRYDATE, with no format check.
     */
    private String TRANDATE;
    /**
     * L3ORGNO and L2ORGNO are separate values; neither is derived from the other here.
     */
    private String L3ORGNO;
    private String L2ORGNO;

    /**
     * Each accessor pair reads or writes one field directly; a getter returns null for any field
     * never set.
     */
    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getCARDID() {
        return CARDID;
    }

    public void setCARDID(String CARDID) {
        this.CARDID = CARDID;
    }

    public String getEXPIRYDATE() {
        return EXPIRYDATE;
    }

    public void setEXPIRYDATE(String EXPIRYDATE) {
        this.EXPIRYDATE = EXPIRYDATE;
    }

    public String getCARDSTATUS() {
        return CARDSTATUS;
    }

    public void setCARDSTATUS(String CARDSTATUS) {
        this.CARDSTATUS = CARDSTATUS;
    }

    public String getCARDTYPECODE() {
        return CARDTYPECODE;
    }

    public void setCARDTYPECODE(String CARDTYPECODE) {
        this.CARDTYPECODE = CARDTYPECODE;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getCERTNO() {
        return CERTNO;
    }

    public void setCERTNO(String CERTNO) {
        this.CERTNO = CERTNO;
    }

    public String getCERTTYPE() {
        return CERTTYPE;
    }

    public void setCERTTYPE(String CERTTYPE) {
        this.CERTTYPE = CERTTYPE;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getSINGLELIMIT() {
        return SINGLELIMIT;
    }

    public void setSINGLELIMIT(String SINGLELIMIT) {
        this.SINGLELIMIT = SINGLELIMIT;
    }

    public String getTOTALLIMIT() {
        return TOTALLIMIT;
    }

    public void setTOTALLIMIT(String TOTALLIMIT) {
        this.TOTALLIMIT = TOTALLIMIT;
    }

    public String getTRANDATE() {
        return TRANDATE;
    }

    public void setTRANDATE(String TRANDATE) {
        this.TRANDATE = TRANDATE;
    }

    public String getL3ORGNO() {
        return L3ORGNO;
    }

    public void setL3ORGNO(String L3ORGNO) {
        this.L3ORGNO = L3ORGNO;
    }

    public String getL2ORGNO() {
        return L2ORGNO;
    }

    public void setL2ORGNO(String L2ORGNO) {
        this.L2ORGNO = L2ORGNO;
    }
}
