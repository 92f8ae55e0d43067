/*
 * Holds one message id, nested in PushMsgDetailReq as its cardRMSessionSetup field.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 6.2 push id. */
public class CardRMSessionSetup {
    private String RNS_MsgID;

    public String getRNS_MsgID() {
        return RNS_MsgID;
    }

    public void setRNS_MsgID(String RNS_MsgID) {
        this.RNS_MsgID = RNS_MsgID;
    }
}
