/*
 * Wraps a single activationProof object, which holds the message id and the proof text.
 */
package com.seltarix.icm.hcelib.hce.bean;

/** 6.3 request. */
public class PushMessageConfirmReq {
    private activationProof activationProof;

    public activationProof getActivationProof() {
        return activationProof;
    }

    public void setActivationProof(activationProof activationProof) {
        this.activationProof = activationProof;
    }
}
