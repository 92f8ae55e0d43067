/*
 * Carries one sdkParaStr string, kept as given and handed back unchanged.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class SdkRsp implements Serializable {
    private String sdkParaStr;

    public String getSdkParaStr() {
        return sdkParaStr;
    }

    public void setSdkParaStr(String sdkParaStr) {
        this.sdkParaStr = sdkParaStr;
    }
}
