/*
 * Pairs MOBILE with a token as two plain strings, each null until its setter runs and stored
 * without any check.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/**
 * The user's organisations (queryOrg_url).
 */
public class OrgQueryReq implements Serializable {
    private String MOBILE;
    public String getMOBILE() {
        return MOBILE;
    }
    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }
    private String token;
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
}
