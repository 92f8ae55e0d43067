/*
 * Card delete request body that carries userId, hceLibId, deviceFgp and tokenPan under
 * hceCardDeleteRequest.
 */
package com.hb.hce.bean;

/**
 * 注销云卡请求
 */
public class HceCardDeleteRequest {
    public HceCardDeleteObj hceCardDeleteRequest;

    public static final class HceCardDeleteObj {
        public String userId;
        public String hceLibId;
        public String deviceFgp;
        public String tokenPan;
    }
}
