/*
 * Holds password, tradNo and userId as three plain strings, each null until its setter runs and
 * stored without checks.
 */
package com.seltarix.icm.nczyxy.entity.req;

import java.io.Serializable;

/** Pays an order that a merchant made by scanning the pay code (userQRPay_beSwept_url). */
public class UserSweptCodePayReq implements Serializable {
    private String password;
    /**
     * tradNo has the same name as the tradNo field of MercQRPayRsp, but the two classes are not
     * linked in code.
     */
    private String tradNo;
    private String userId;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTradNo() {
        return tradNo;
    }

    public void setTradNo(String tradNo) {
        this.tradNo = tradNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
