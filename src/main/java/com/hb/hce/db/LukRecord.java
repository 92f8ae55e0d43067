/*
 * Holds one HCE_LUK row, with fields following the table's columns in order: BLOB columns as byte
 * arrays and the rest as text. A few extra getters read the same fields under other names, so
 * getLukKey returns the sessionKey array and getCreateTime and getExpiryTime return the effectDate
 * and expiryDate strings. No getter or setter copies an array, so changing a returned array
 * changes this record's data.
 */
package com.hb.hce.db;

/**
 * LUK记录：HCE_LUK表的一行
 */
public class LukRecord {
    private Long id;
    private String tokenPan;
    /**
     * Stored as text, and getLukIdBytes turns it into bytes again on each call.
     */
    private String lukId;
    /**
     * Kept as text, like the atc column in HCE_CARD.
     */
    private String atc;
    private String effectDate;
    private String expiryDate;
    /**
     * lukInfo through mac map to HCE_LUK's BLOB columns, in the same order as the table.
     */
    private byte[] lukInfo;
    private byte[] rfu;
    private byte[] cryptogramVersionNo;
    private byte[] derivationKeyIndex;
    private byte[] sessionKey;
    private byte[] lukDispersionParam;
    private byte[] mac;
    private String status;
    private String reason;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTokenPan() {
        return tokenPan;
    }

    public void setTokenPan(String tokenPan) {
        this.tokenPan = tokenPan;
    }

    public String getLukId() {
        return lukId;
    }

    public void setLukId(String lukId) {
        this.lukId = lukId;
    }

    public String getAtc() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public String getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(String effectDate) {
        this.effectDate = effectDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public byte[] getLukInfo() {
        return lukInfo;
    }

    public void setLukInfo(byte[] lukInfo) {
        this.lukInfo = lukInfo;
    }

    public byte[] getRfu() {
        return rfu;
    }

    public void setRfu(byte[] rfu) {
        this.rfu = rfu;
    }

    public byte[] getCryptogramVersionNo() {
        return cryptogramVersionNo;
    }

    public void setCryptogramVersionNo(byte[] cryptogramVersionNo) {
        this.cryptogramVersionNo = cryptogramVersionNo;
    }

    public byte[] getDerivationKeyIndex() {
        return derivationKeyIndex;
    }

    public void setDerivationKeyIndex(byte[] derivationKeyIndex) {
        this.derivationKeyIndex = derivationKeyIndex;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public byte[] getLukDispersionParam() {
        return lukDispersionParam;
    }

    public void setLukDispersionParam(byte[] lukDispersionParam) {
        this.lukDispersionParam = lukDispersionParam;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /** 交易用的密钥：解密后的会话密钥 */
    public byte[] getLukKey() {
        // Returns the same array as getSessionKey, so clearing one clears the other.
        return sessionKey;
    }

    public byte[] getLukIdBytes() {
        // Encodes with the platform default charset, and a null lukId gives null rather than an
        // empty array. For example, "L1" gives the two bytes 0x4C and 0x31 under a UTF-8 default.
        return lukId == null ? null : lukId.getBytes();
    }

    /** 生效时间 yyMMddHH */
    public String getCreateTime() {
        // Same field as getEffectDate, so a setEffectDate call changes both.
        return effectDate;
    }

    /** 失效时间 yyMMddHH */
    public String getExpiryTime() {
        // Same field as getExpiryDate.
        return expiryDate;
    }

    /** 下发的LUK不带金额上限 */
    public String getAmountLimit() {
        // Always null, whatever the record holds.
        return null;
    }
}
