/*
 * Pause reply whose check passes only when unionpayCardSuspendCards names at least one token PAN.
 */
package com.hb.hce.bean;

/**
 * 暂停云卡
 */
public class HCECardPauseResponse extends Response {
    public TokenPanList unionpayCardSuspendCards;

    public boolean validateData() {
        return TokenPanList.isValid(unionpayCardSuspendCards);
    }
}
