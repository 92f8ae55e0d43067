/*
 * Push channel registration reply that adds one cloudPushId to the common reply fields.
 */
package com.hb.hce.bean;

import android.text.TextUtils;

/**
 * 推送通道注册应答
 */
public class HCECloudPushResponse extends Response {
    public HCECloudPushRegistration hceCloudPushRegistration;

    /**
     * Fails when the nested object is null or cloudPushId is null or empty.
     */
    public boolean validateData() {
        return hceCloudPushRegistration != null && !TextUtils.isEmpty(hceCloudPushRegistration.cloudPushId);
    }

    public static final class HCECloudPushRegistration {
        public String cloudPushId;
    }
}
