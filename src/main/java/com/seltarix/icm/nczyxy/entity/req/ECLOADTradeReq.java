/*
 * Gathers twenty-one String values for one load trade: bank card and account fields, two amounts,
 * terminal and customer numbers, zjrxm and zjhm, card counts and dates, and request details. Every
 * value is text behind a plain getter and setter, so no amount, count or date is parsed or
 * range-checked here, and each unset field reads null. No logic ties the fields together, so the
 * caller must fill every field the trade needs.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class ECLOADTradeReq implements Serializable {
    private String bankCardNo;

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }
    private String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
    /**
     * addAmount and amount are independent Strings; nothing here requires one to equal, exceed or
     * add up with the other, so any relation between them is the reader's rule.
     */
    private String addAmount;

    public String getAddAmount() {
        return addAmount;
    }

    public void setAddAmount(String addAmount) {
        this.addAmount = addAmount;
    }
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
    private String terminalNo;

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }
    private String custNo;

    public String getCustNo() {
        return custNo;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }
    /**
     * zjrxm and zjhm are stored exactly as set, like the other fields, with no format check.
     */
    private String zjrxm;

    public String getZjrxm() {
        return zjrxm;
    }

    public void setZjrxm(String zjrxm) {
        this.zjrxm = zjrxm;
    }
    private String zjhm;

    public String getZjhm() {
        return zjhm;
    }

    public void setZjhm(String zjhm) {
        this.zjhm = zjhm;
    }
    private String outletType;

    public String getOutletType() {
        return outletType;
    }

    public void setOutletType(String outletType) {
        this.outletType = outletType;
    }
    private String accId;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }
    /**
     * createIp is plain text; the class does not parse or validate it as an address.
     */
    private String createIp;

    public String getCreateIp() {
        return createIp;
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }
    private String accCode;

    public String getAccCode() {
        return accCode;
    }

    public void setAccCode(String accCode) {
        this.accCode = accCode;
    }
    private String sources;

    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }
    private String orgName;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
    /**
     * password is held in whatever form the caller passes, with no encoding applied by this class,
     * and it is part of the serialized form like every other field.
     */
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * cardNo is separate from bankCardNo, so setting one leaves the other as it was, or null.
     */
    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
    /**
     * loadSeq, consumeTimes and depositTimes are held as text, so a value such as "0007" keeps its
     * leading zeros, which an int field would reduce to 7.
     */
    private String loadSeq;

    public String getLoadSeq() {
        return loadSeq;
    }

    public void setLoadSeq(String loadSeq) {
        this.loadSeq = loadSeq;
    }
    private String consumeTimes;

    public String getConsumeTimes() {
        return consumeTimes;
    }

    public void setConsumeTimes(String consumeTimes) {
        this.consumeTimes = consumeTimes;
    }
    private String depositTimes;

    public String getDepositTimes() {
        return depositTimes;
    }

    public void setDepositTimes(String depositTimes) {
        this.depositTimes = depositTimes;
    }
    /**
     * lastTranDate is never parsed as a date, so its format is whatever the caller writes.
     */
    private String lastTranDate;

    public String getLastTranDate() {
        return lastTranDate;
    }

    public void setLastTranDate(String lastTranDate) {
        this.lastTranDate = lastTranDate;
    }
}
