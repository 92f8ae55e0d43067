/*
 * Keeps the applying customer id and two paging values as Strings. pageSize and startNo are not
 * parsed, so a non-numeric or negative value is held as it is and any range rule is left to the
 * code that reads them.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** A page of the car invites an account made (carRecordList). */
public class CarRecordReq implements Serializable {
    private String applyCustId;
    private String pageSize;
    private String startNo;

    public String getApplyCustId() {
        return applyCustId;
    }

    public void setApplyCustId(String applyCustId) {
        this.applyCustId = applyCustId;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }
}
