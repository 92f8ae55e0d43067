package com.seltarix.icm.hcelib.hce.bean;

import java.io.Serializable;

/** Asks the server for a push's detail (cardRMSessionSetup/<id>). */
public class PushMsgDetailReq implements Serializable {
    private CardRMSessionSetup cardRMSessionSetup;

    public CardRMSessionSetup getCardRMSessionSetup() {
        return cardRMSessionSetup;
    }

    public void setCardRMSessionSetup(CardRMSessionSetup cardRMSessionSetup) {
        this.cardRMSessionSetup = cardRMSessionSetup;
    }
}
