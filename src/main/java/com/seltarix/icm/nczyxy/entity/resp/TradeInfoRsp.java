/*
 * Holds one trade record as ten strings, among them TRDATE, ENTERDATE, CARDNO, MERCHANTNAME,
 * TRAMOUNT and TRTYPE; nothing is parsed or checked, so format rules are left to whoever sends and
 * reads them.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/**
 * One trade.
 */
public class TradeInfoRsp implements Serializable {
    /**
     * TRDATE and ENTERDATE are separate date strings; this class enforces no order or format
     * between them.
     */
    private String TRDATE;
    public String getTRDATE() {
        return TRDATE;
    }
    public void setTRDATE(String TRDATE) {
        this.TRDATE = TRDATE;
    }
    /**
     * Text keeps leading zeros and long digit runs that a numeric type could lose.
     */
    private String CARDNO;
    public String getCARDNO() {
        return CARDNO;
    }
    public void setCARDNO(String CARDNO) {
        this.CARDNO = CARDNO;
    }
    private String ENTERDATE;
    public String getENTERDATE() {
        return ENTERDATE;
    }
    public void setENTERDATE(String ENTERDATE) {
        this.ENTERDATE = ENTERDATE;
    }
    private String MERCHANTNAME;
    public String getMERCHANTNAME() {
        return MERCHANTNAME;
    }
    public void setMERCHANTNAME(String MERCHANTNAME) {
        this.MERCHANTNAME = MERCHANTNAME;
    }
    private String TRREMARK;
    public String getTRREMARK() {
        return TRREMARK;
    }
    public void setTRREMARK(String TRREMARK) {
        this.TRREMARK = TRREMARK;
    }
    private String TERMNAME;
    public String getTERMNAME() {
        return TERMNAME;
    }
    public void setTERMNAME(String TERMNAME) {
        this.TERMNAME = TERMNAME;
    }
    private String OPCUSTNAME;
    public String getOPCUSTNAME() {
        return OPCUSTNAME;
    }
    public void setOPCUSTNAME(String OPCUSTNAME) {
        this.OPCUSTNAME = OPCUSTNAME;
    }
    /**
     * TRAMOUNTORI and TRAMOUNT are stored side by side; this class keeps no relation between them,
     * and each setter changes only its own field.
     */
    private String TRAMOUNTORI;
    public String getTRAMOUNTORI() {
        return TRAMOUNTORI;
    }
    public void setTRAMOUNTORI(String TRAMOUNTORI) {
        this.TRAMOUNTORI = TRAMOUNTORI;
    }
    private String TRAMOUNT;
    public String getTRAMOUNT() {
        return TRAMOUNT;
    }
    public void setTRAMOUNT(String TRAMOUNT) {
        this.TRAMOUNT = TRAMOUNT;
    }
    /**
     * The type is held as text, so compare it with equals, not ==.
     */
    private String TRTYPE;
    public String getTRTYPE() {
        return TRTYPE;
    }
    public void setTRTYPE(String TRTYPE) {
        this.TRTYPE = TRTYPE;
    }
}
