/*
 * Describes one visit entry as plain strings: the visitor's name, phone and event, a car number, a
 * creation time, and a begin and an end date.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class RecordCarRsp implements Serializable {

    private String visitName;

    public String getVisitName() {
        return visitName;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    /**
     * Kept as text, so leading zeros and a plus sign survive unchanged.
     */
    private String visitPhone;

    public String getVisitPhone() {
        return visitPhone;
    }

    public void setVisitPhone(String visitPhone) {
        this.visitPhone = visitPhone;
    }

    private String visitEvent;

    public String getVisitEvent() {
        return visitEvent;
    }

    public void setVisitEvent(String visitEvent) {
        this.visitEvent = visitEvent;
    }

    private String carNo;

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * beginDate and endDate are independent strings; nothing here checks their format or that the
     * begin comes before the end.
     */
    private String beginDate;

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    private String endDate;

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
