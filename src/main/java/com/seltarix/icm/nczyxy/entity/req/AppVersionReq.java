/*
 * Holds versionCode and patchCode as text; the class compares nothing and converts neither to a
 * number.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class AppVersionReq implements Serializable {
    private String versionCode;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
    private String patchCode;

    public String getPatchCode() {
        return patchCode;
    }

    public void setPatchCode(String patchCode) {
        this.patchCode = patchCode;
    }
}
