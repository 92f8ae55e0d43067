/*
 * A serializable bean of nine strings, including walletBalance, MAC1, randomNum and the consume
 * and deposit counters. Each is stored and returned unchanged by a plain getter and setter.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class ECLOADInitResultInfo implements Serializable {
    /**
     * The balance is text, so arithmetic on it needs a parse, and a value that is not a number
     * fails at that parse rather than here.
     */
    private String walletBalance;

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }
    private String algoId;

    public String getAlgoId() {
        return algoId;
    }

    public void setAlgoId(String algoId) {
        this.algoId = algoId;
    }
    /**
     * MAC1 keeps its upper-case name in both accessors, unlike the camel-case fields around it.
     */
    private String MAC1;

    public String getMAC1() {
        return MAC1;
    }

    public void setMAC1(String MAC1) {
        this.MAC1 = MAC1;
    }
    private String onlineNum;

    public String getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(String onlineNum) {
        this.onlineNum = onlineNum;
    }
    private String randomNum;

    public String getRandomNum() {
        return randomNum;
    }

    public void setRandomNum(String randomNum) {
        this.randomNum = randomNum;
    }
    private String versionNum;

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }
    private String validity;

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
    /**
     * consumeTimes and depositTimes are counters held as strings. Nothing here checks that they
     * are numbers or keeps them in step with each other.
     */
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
}
