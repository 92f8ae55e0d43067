package com.seltarix.icm.hcelib.hce.bean;

import java.io.Serializable;

/** The push whose detail is asked for: its RNS message id. */
public class CardRMSessionSetup implements Serializable {
    private String RNS_MsgID;

    public String getRNS_MsgID() {
        return RNS_MsgID;
    }

    public void setRNS_MsgID(String RNS_MsgID) {
        this.RNS_MsgID = RNS_MsgID;
    }
}
