/*
 * Request body that carries a single boolean, unionpayCardActivationProof, nested one level under
 * activationProof.
 */
package com.hb.hce.bean;

/**
 * 处理完成通知
 */
public class ActivationProofRequest {
    public ActivationProof activationProof;

    public static final class ActivationProof {
        public boolean unionpayCardActivationProof;
    }
}
