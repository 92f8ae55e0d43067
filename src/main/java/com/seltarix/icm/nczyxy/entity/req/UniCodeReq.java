/*
 * Holds deviceId, deviceType, sourceIp, acodeId and qrIndex as five plain strings, each null until
 * its setter runs.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** Asks for a batch of UnionPay pay codes (qrBatchApplyCode). */
public class UniCodeReq implements Serializable {
    private String deviceId;
    private String deviceType;
    /**
     * sourceIp is stored as plain text; nothing here checks that it is a valid IPv4 or IPv6
     * address.
     */
    private String sourceIp;
    private String acodeId;
    /**
     * qrIndex is a string, so an index such as "01" keeps its leading zero.
     */
    private String qrIndex;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSourceIp() {
        return sourceIp;
    }

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    public String getAcodeId() {
        return acodeId;
    }

    public void setAcodeId(String acodeId) {
        this.acodeId = acodeId;
    }

    public String getQrIndex() {
        return qrIndex;
    }

    public void setQrIndex(String qrIndex) {
        this.qrIndex = qrIndex;
    }
}
