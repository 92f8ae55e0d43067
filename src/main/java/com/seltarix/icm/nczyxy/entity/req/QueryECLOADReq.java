/*
 * Collects fifteen strings for one request, covering card identity, amounts, terminal data and key
 * data. All fields start null and only their setters change them. There is no validation, so an
 * empty or malformed value is stored unchanged. No serialVersionUID is declared, so the computed
 * one shifts whenever the fields change, and copies serialized before that can no longer be read.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class QueryECLOADReq implements Serializable {
    private String loadNo;

    public String getLoadNo() {
        return loadNo;
    }

    public void setLoadNo(String loadNo) {
        this.loadNo = loadNo;
    }
    private String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
    /**
     * amount and addAmount are separate strings; nothing here adds them or checks that either is a
     * number, so "10.00" and "1000" are both stored as given.
     */
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
    private String addAmount;

    public String getAddAmount() {
        return addAmount;
    }

    public void setAddAmount(String addAmount) {
        this.addAmount = addAmount;
    }
    private String terminalNo;

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }
    /**
     * mac, randomNo and keyVerNo are carried as opaque text; this class neither computes nor
     * verifies them.
     */
    private String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
    private String tradesNo;

    public String getTradesNo() {
        return tradesNo;
    }

    public void setTradesNo(String tradesNo) {
        this.tradesNo = tradesNo;
    }
    private String keyVerNo;

    public String getKeyVerNo() {
        return keyVerNo;
    }

    public void setKeyVerNo(String keyVerNo) {
        this.keyVerNo = keyVerNo;
    }
    /**
     * flag has no default, so leaving it unset leaves null rather than any fallback value.
     */
    private String flag;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
    private String randomNo;

    public String getRandomNo() {
        return randomNo;
    }

    public void setRandomNo(String randomNo) {
        this.randomNo = randomNo;
    }
    private String cardType;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
    private String cardSerialNo;

    public String getCardSerialNo() {
        return cardSerialNo;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSerialNo = cardSerialNo;
    }
    /**
     * validityData keeps whatever date format the caller supplies, since nothing here parses it.
     */
    private String validityData;

    public String getValidityData() {
        return validityData;
    }

    public void setValidityData(String validityData) {
        this.validityData = validityData;
    }
}
