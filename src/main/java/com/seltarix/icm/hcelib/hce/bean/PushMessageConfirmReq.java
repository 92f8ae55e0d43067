package com.seltarix.icm.hcelib.hce.bean;

import java.io.Serializable;

/** The confirmation of a handled push (activationProof/<id>). */
public class PushMessageConfirmReq implements Serializable {
    private activationProof activationProof;

    public activationProof getActivationProof() {
        return activationProof;
    }

    public void setActivationProof(activationProof activationProof) {
        this.activationProof = activationProof;
    }
}
