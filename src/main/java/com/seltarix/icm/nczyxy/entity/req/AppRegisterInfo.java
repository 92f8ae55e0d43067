/*
 * Records an app's name and version and two device identifiers as Strings, each with a getter and
 * setter. Values are stored as given with no format check, so an empty or null imei or macAddress
 * passes through unchanged.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class AppRegisterInfo implements Serializable {
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
    private String appVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    private String imei;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    private String macAddress;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
