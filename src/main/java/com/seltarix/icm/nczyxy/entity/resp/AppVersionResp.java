/*
 * Holds four strings, rsCode, installType, remark and url, each null until set and never validated
 * here.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class AppVersionResp implements Serializable {
    private String rsCode;

    public String getRsCode() {
        return rsCode;
    }

    public void setRsCode(String rsCode) {
        this.rsCode = rsCode;
    }
    /**
     * installType takes any string; this class defines no allowed values for it.
     */
    private String installType;

    public String getInstallType() {
        return installType;
    }

    public void setInstallType(String installType) {
        this.installType = installType;
    }
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    /**
     * url is a plain string; nothing here checks that it is a well-formed URL.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
