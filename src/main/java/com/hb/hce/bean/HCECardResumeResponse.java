/*
 * Resume reply whose check passes only when unionpayCardResumeCards names at least one token PAN.
 */
package com.hb.hce.bean;

/**
 * 恢复云卡
 */
public class HCECardResumeResponse extends Response {
    public TokenPanList unionpayCardResumeCards;

    public boolean validateData() {
        return TokenPanList.isValid(unionpayCardResumeCards);
    }
}
