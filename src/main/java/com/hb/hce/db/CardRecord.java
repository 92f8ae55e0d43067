/*
 * Holds one HCE_CARD row as plain fields with getters and setters, with no checks or conversion. A
 * second group of getters reads the same fields under the names PbocDataAdapter asks for, so a
 * value set through setAppExpiryDate, for example, comes back from both getAppExpiryDate and
 * getExpiryDate. A third group returns null for data that has no field here. The Boolean and
 * Integer fields are boxed, so each can be null as well as false or 0.
 */
package com.hb.hce.db;

/**
 * 云卡记录：HCE_CARD表的一行，columnN 为第N列(从0数起，列名见 DatabaseHelper)
 */
public class CardRecord {
    /**
     * Column 0, the AUTOINCREMENT _id, which is a Long and stays null until set.
     */
    private Long id;
    private String tokenPan;
    /**
     * By the class comment's numbering this is column 2, card_pan in HCE_CARD, and no alias getter
     * reads it.
     */
    private String column2;
    /**
     * Column 3, valid_date, which is a separate field from appExpiryDate and appEffectiveDate.
     */
    private String column3;
    /**
     * Column 4, expiry_date. getExpiryDate below does not read this field; it reads appExpiryDate,
     * the app_expiry_date_5f24 column.
     */
    private String column4;
    /**
     * Column 5, card_logo, kept as text.
     */
    private String column5;
    /**
     * Column 6, card_type, which getCardCategory returns.
     */
    private String column6;
    /**
     * Column 7 is also unnamed in HCE_CARD's definition.
     */
    private String column7;
    /**
     * Column 8, luk_url. The fields from here to status follow HCE_CARD's order, columns 8 to 13.
     */
    private String lukUrl;
    private String profileVersion;
    private String dcId;
    /**
     * Columns 11 and 12 are INTEGER in HCE_CARD but Boolean here, so null, false and true are
     * three distinct states.
     */
    private Boolean clSupported;
    private Boolean rlSupported;
    private String status;
    /**
     * Column 14, the second unnamed HCE_CARD column, which sits between status and aid.
     */
    private String column14;
    /**
     * Column 15, aid. Columns 15 to 29 have tag-suffixed names in the table, for example pan for
     * pan_5a and appExpiryDate for app_expiry_date_5f24.
     */
    private String aid;
    private String ppseFci;
    private String paymentFci;
    private String pan;
    private String panSequenceNumber;
    private String cardholderName;
    private String appExpiryDate;
    private String appEffectiveDate;
    private String aip;
    private String track2EquivalentData;
    private String appLabel;
    private String appUsageControl;
    private String issuerCountryCode;
    private String cardProductInfo;
    private String issuerData;
    /**
     * Column 30, atc, held as text like every column from here through column 40.
     */
    private String column30;
    /**
     * Column 31, app_currency_code_9f51, which getCurrencyCode returns.
     */
    private String column31;
    /**
     * Column 32, available_offspendingamount_9f5d.
     */
    private String column32;
    /**
     * Column 33, pdol_9f38.
     */
    private String column33;
    /**
     * Column 34, cvm_quota_9f6b.
     */
    private String column34;
    /**
     * Column 35, card_add_process_9f68.
     */
    private String column35;
    /**
     * Column 36, card_trans_quali_9f6c.
     */
    private String column36;
    /**
     * Column 37, seq_counter.
     */
    private String column37;
    /**
     * Column 38, tag_9f19.
     */
    private String column38;
    /**
     * Column 39, tag_9f27.
     */
    private String column39;
    /**
     * Column 40, cvm_8e, which getCvmList returns.
     */
    private String column40;
    /**
     * Column 41, the INTEGER cvm_reset_timeout. It is boxed, so an unset value stays null rather
     * than 0.
     */
    private Integer cvmResetTimeout;
    /**
     * Column 42, cardholder_validators, the last HCE_CARD column.
     */
    private String cardholderValidators;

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

    public String getColumn2() {
        return column2;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public String getColumn3() {
        return column3;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    public String getColumn4() {
        return column4;
    }

    public void setColumn4(String column4) {
        this.column4 = column4;
    }

    public String getColumn5() {
        return column5;
    }

    public void setColumn5(String column5) {
        this.column5 = column5;
    }

    public String getColumn6() {
        return column6;
    }

    public void setColumn6(String column6) {
        this.column6 = column6;
    }

    public String getColumn7() {
        return column7;
    }

    public void setColumn7(String column7) {
        this.column7 = column7;
    }

    public String getLukUrl() {
        return lukUrl;
    }

    public void setLukUrl(String lukUrl) {
        this.lukUrl = lukUrl;
    }

    public String getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(String profileVersion) {
        this.profileVersion = profileVersion;
    }

    public String getDcId() {
        return dcId;
    }

    public void setDcId(String dcId) {
        this.dcId = dcId;
    }

    public Boolean getClSupported() {
        return clSupported;
    }

    public void setClSupported(Boolean clSupported) {
        this.clSupported = clSupported;
    }

    public Boolean getRlSupported() {
        return rlSupported;
    }

    public void setRlSupported(Boolean rlSupported) {
        this.rlSupported = rlSupported;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColumn14() {
        return column14;
    }

    public void setColumn14(String column14) {
        this.column14 = column14;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getPpseFci() {
        return ppseFci;
    }

    public void setPpseFci(String ppseFci) {
        this.ppseFci = ppseFci;
    }

    public String getPaymentFci() {
        return paymentFci;
    }

    public void setPaymentFci(String paymentFci) {
        this.paymentFci = paymentFci;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getPanSequenceNumber() {
        return panSequenceNumber;
    }

    public void setPanSequenceNumber(String panSequenceNumber) {
        this.panSequenceNumber = panSequenceNumber;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getAppExpiryDate() {
        return appExpiryDate;
    }

    public void setAppExpiryDate(String appExpiryDate) {
        this.appExpiryDate = appExpiryDate;
    }

    public String getAppEffectiveDate() {
        return appEffectiveDate;
    }

    public void setAppEffectiveDate(String appEffectiveDate) {
        this.appEffectiveDate = appEffectiveDate;
    }

    public String getAip() {
        return aip;
    }

    public void setAip(String aip) {
        this.aip = aip;
    }

    public String getTrack2EquivalentData() {
        return track2EquivalentData;
    }

    public void setTrack2EquivalentData(String track2EquivalentData) {
        this.track2EquivalentData = track2EquivalentData;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getAppUsageControl() {
        return appUsageControl;
    }

    public void setAppUsageControl(String appUsageControl) {
        this.appUsageControl = appUsageControl;
    }

    public String getIssuerCountryCode() {
        return issuerCountryCode;
    }

    public void setIssuerCountryCode(String issuerCountryCode) {
        this.issuerCountryCode = issuerCountryCode;
    }

    public String getCardProductInfo() {
        return cardProductInfo;
    }

    public void setCardProductInfo(String cardProductInfo) {
        this.cardProductInfo = cardProductInfo;
    }

    public String getIssuerData() {
        return issuerData;
    }

    public void setIssuerData(String issuerData) {
        this.issuerData = issuerData;
    }

    public String getColumn30() {
        return column30;
    }

    public void setColumn30(String column30) {
        this.column30 = column30;
    }

    public String getColumn31() {
        return column31;
    }

    public void setColumn31(String column31) {
        this.column31 = column31;
    }

    public String getColumn32() {
        return column32;
    }

    public void setColumn32(String column32) {
        this.column32 = column32;
    }

    public String getColumn33() {
        return column33;
    }

    public void setColumn33(String column33) {
        this.column33 = column33;
    }

    public String getColumn34() {
        return column34;
    }

    public void setColumn34(String column34) {
        this.column34 = column34;
    }

    public String getColumn35() {
        return column35;
    }

    public void setColumn35(String column35) {
        this.column35 = column35;
    }

    public String getColumn36() {
        return column36;
    }

    public void setColumn36(String column36) {
        this.column36 = column36;
    }

    public String getColumn37() {
        return column37;
    }

    public void setColumn37(String column37) {
        this.column37 = column37;
    }

    public String getColumn38() {
        return column38;
    }

    public void setColumn38(String column38) {
        this.column38 = column38;
    }

    public String getColumn39() {
        return column39;
    }

    public void setColumn39(String column39) {
        this.column39 = column39;
    }

    public String getColumn40() {
        return column40;
    }

    public void setColumn40(String column40) {
        this.column40 = column40;
    }

    public Integer getCvmResetTimeout() {
        return cvmResetTimeout;
    }

    public void setCvmResetTimeout(Integer cvmResetTimeout) {
        this.cvmResetTimeout = cvmResetTimeout;
    }

    public String getCardholderValidators() {
        return cardholderValidators;
    }

    public void setCardholderValidators(String cardholderValidators) {
        this.cardholderValidators = cardholderValidators;
    }

    // The same columns under the names PbocDataAdapter reads.

    /** 57 */
    public String getTrack2Equivalent() {
        // Reads the same field as getTrack2EquivalentData, so the two getters always agree.
        return track2EquivalentData;
    }

    /** 5F34 */
    public String getPanSequence() {
        // Reads panSequenceNumber, so only setPanSequenceNumber changes what this returns.
        return panSequenceNumber;
    }

    /** the card's id is its token PAN */
    public String getCardId() {
        // Reads tokenPan, so setTokenPan also changes the card id, and two records with the same
        // token PAN report the same id.
        return tokenPan;
    }

    /** 5F24 */
    public String getExpiryDate() {
        // Returns appExpiryDate from app_expiry_date_5f24, not column4 from expiry_date, even
        // though the getter's name matches the latter.
        return appExpiryDate;
    }

    /** 5F25 */
    public String getEffectiveDate() {
        // Returns appEffectiveDate, while column3 (valid_date) is a separate field.
        return appEffectiveDate;
    }

    /** 8E */
    public String getCvmList() {
        // Returns column40, the cvm_8e column.
        return column40;
    }

    /** 50 */
    public String getApplicationLabel() {
        // Same field as getAppLabel.
        return appLabel;
    }

    /** 9F10 */
    public String getIssuerApplicationData() {
        // Same field as getIssuerData, the issuer_data_9f10 column.
        return issuerData;
    }

    /** 9F07 */
    public String getApplicationUsageControl() {
        // Same field as getAppUsageControl.
        return appUsageControl;
    }

    /** card_type */
    public String getCardCategory() {
        // Same field as getColumn6.
        return column6;
    }

    /** 9F51 */
    public String getCurrencyCode() {
        // Same field as getColumn31.
        return column31;
    }

    // Read by PbocDataAdapter; the stored qPBOC profile has no such data (no HCE_CARD column).

    public String getAfl() {
        // No field backs this getter or the ones after it down to getIccPrivateKey, so each
        // returns null whatever the setters stored, and readers must handle null.
        return null;
    }

    public String getIssuerId() {
        return null;
    }

    public String getAccountId() {
        return null;
    }

    public String getCardAlias() {
        return null;
    }

    public String getIssuerPublicKeyCertificate() {
        return null;
    }

    public String getRecordData() {
        return null;
    }

    public String getIccPublicKeyCertificate() {
        return null;
    }

    public String getIccPublicKeyExponent() {
        return null;
    }

    public String getCaPublicKeyIndex() {
        return null;
    }

    public String getIssuerPublicKeyRemainder() {
        return null;
    }

    public String getIssuerPublicKeyExponent() {
        return null;
    }

    public String getApplicationVersion() {
        return null;
    }

    public String getIccPublicKeyRemainder() {
        return null;
    }

    public String getIccPrivateKey() {
        return null;
    }
}
