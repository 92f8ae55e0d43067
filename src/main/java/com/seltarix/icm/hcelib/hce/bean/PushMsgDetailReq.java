/*
 * Wraps a single CardRMSessionSetup, so the message id sits one level down at
 * cardRMSessionSetup.RNS_MsgID.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 6.2 request. */
public class PushMsgDetailReq {
    private CardRMSessionSetup cardRMSessionSetup;

    public CardRMSessionSetup getCardRMSessionSetup() {
        return cardRMSessionSetup;
    }

    public void setCardRMSessionSetup(CardRMSessionSetup cardRMSessionSetup) {
        this.cardRMSessionSetup = cardRMSessionSetup;
    }
}
