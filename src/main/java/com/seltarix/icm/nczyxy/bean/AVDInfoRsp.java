/*
 * A serializable bean of two strings, advPubCannel and positionId, each read and written through a
 * plain getter and setter with no checks.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class AVDInfoRsp implements Serializable {
    private String advPubCannel;

    public String getAdvPubCannel() {
        return advPubCannel;
    }

    public void setAdvPubCannel(String advPubCannel) {
        this.advPubCannel = advPubCannel;
    }
    private String positionId;

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }
}
