/*
 * Activation-code request body that carries hceLibId, userId, deviceFgp and tokenPan under
 * hceActivationRequest, with no checks of its own.
 */
package com.hb.hce.bean;

/**
 * 激活码申请请求
 */
public class HCEActivationRequest {
    public HceActivationRequest hceActivationRequest;

    public static final class HceActivationRequest {
        public String hceLibId;
        public String userId;
        public String deviceFgp;
        public String tokenPan;
    }
}
