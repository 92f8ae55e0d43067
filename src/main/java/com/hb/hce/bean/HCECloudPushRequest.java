/*
 * Push channel registration body that carries deviceId and macAddress under
 * hceCloudPushRegistration.
 */
package com.hb.hce.bean;

/**
 * 推送通道注册请求
 */
public class HCECloudPushRequest {
    public HCECloudPushRegistration hceCloudPushRegistration;

    public static final class HCECloudPushRegistration {
        public String deviceId;
        public String macAddress;
    }
}
