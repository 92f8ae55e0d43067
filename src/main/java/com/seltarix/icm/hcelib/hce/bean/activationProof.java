/*
 * Pairs the message id of a push with its proof string; PushMessageConfirmReq carries one of
 * these.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 6.3 proof that a push was handled. */
public class activationProof {
    /**
     * Same name and type as CardRMSessionSetup.RNS_MsgID, so an id read from one can be set on the
     * other as is.
     */
    private String RNS_MsgID;
    private String unionpayCardActivationProof;

    public String getRNS_MsgID() {
        return RNS_MsgID;
    }

    public void setRNS_MsgID(String RNS_MsgID) {
        this.RNS_MsgID = RNS_MsgID;
    }

    public String getUnionpayCardActivationProof() {
        return unionpayCardActivationProof;
    }

    public void setUnionpayCardActivationProof(String unionpayCardActivationProof) {
        this.unionpayCardActivationProof = unionpayCardActivationProof;
    }
}
