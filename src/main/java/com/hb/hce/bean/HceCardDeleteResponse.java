/*
 * Delete reply whose check passes only when unionpayCardRemoteWipePaymentCards names at least one
 * token PAN.
 */
package com.hb.hce.bean;

/**
 * 删除云卡
 */
public class HceCardDeleteResponse extends Response {
    public TokenPanList unionpayCardRemoteWipePaymentCards;

    public boolean validateData() {
        return TokenPanList.isValid(unionpayCardRemoteWipePaymentCards);
    }
}
