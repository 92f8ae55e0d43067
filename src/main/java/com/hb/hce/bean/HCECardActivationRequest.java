/*
 * Card activation body that carries the same identifying fields as the activation-code request
 * plus activationCode, all under hceCardActivation.
 */
package com.hb.hce.bean;

/**
 * 云卡激活请求
 */
public class HCECardActivationRequest {
    public HceCardActivation hceCardActivation;

    public static final class HceCardActivation {
        public String hceLibId;
        public String userId;
        public String deviceFgp;
        public String tokenPan;
        public String activationCode;
    }
}
