/*
 * Pairs MOBILE with NICKNAME; NICKNAME is stored as given, without a length check or trimming, and
 * both stay null until set.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

public class UpdateNickNameReq implements Serializable {
    private String MOBILE;

    public String getMOBILE() {
        return MOBILE;
    }

    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }
    private String NICKNAME;

    public String getNICKNAME() {
        return NICKNAME;
    }

    public void setNICKNAME(String NICKNAME) {
        this.NICKNAME = NICKNAME;
    }
}
