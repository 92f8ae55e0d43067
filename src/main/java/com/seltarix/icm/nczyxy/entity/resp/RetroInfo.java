/*
 * Describes one entry of a load list: code, buildDate, subName, addAmount, loadNo and newCtrlsNO,
 * each kept as a string.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class RetroInfo implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    /**
     * Kept as received; no date format is checked.
     */
    private String buildDate;

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }
    private String subName;

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
    /**
     * Text, not a number: parsing and any rounding are left to the reader.
     */
    private String addAmount;

    public String getAddAmount() {
        return addAmount;
    }

    public void setAddAmount(String addAmount) {
        this.addAmount = addAmount;
    }
    /**
     * loadNo and newCtrlsNO are kept as text, so leading zeros are preserved.
     */
    private String loadNo;
    public String getLoadNo() {
        return loadNo;
    }
    public void setLoadNo(String loadNo) {
        this.loadNo = loadNo;
    }
    private String newCtrlsNO;
    public String getNewCtrlsNO() {
        return newCtrlsNO;
    }
    public void setNewCtrlsNO(String newCtrlsNO) {
        this.newCtrlsNO = newCtrlsNO;
    }
}
