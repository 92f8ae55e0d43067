package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

/** A push of the server for the account: its RNS message id (the detail is fetched with it) and its type. */
public class PushMessage implements Serializable {
    private RnsMsg rnsMsg;
    private int payType;

    public RnsMsg getRnsMsg() {
        return rnsMsg;
    }

    public void setRnsMsg(RnsMsg rnsMsg) {
        this.rnsMsg = rnsMsg;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public static class RnsMsg implements Serializable {
        private String RNS_Msg;

        public String getRNS_Msg() {
            return RNS_Msg;
        }

        public void setRNS_Msg(String RNS_Msg) {
            this.RNS_Msg = RNS_Msg;
        }
    }
}
