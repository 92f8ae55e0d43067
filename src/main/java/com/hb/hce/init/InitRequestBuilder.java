/*
 * Builds the app registration request by filling one nested registration object from the stored
 * push id and from device information; the nested classes only hold these six public strings.
 */
package com.hb.hce.init;

import android.content.Context;

import com.hb.hce.db.HceConfigStore;
import com.hb.hce.util.DeviceInfo2;

/**
 * 组装应用注册(cloudAccount/appRegister)的请求
 */
public final class InitRequestBuilder {

    /**
     * Each call creates a new request, and the nested object has to be created first because the
     * outer class leaves it null. Values are read at call time, so a push id stored later is only
     * sent after the request is built again.
     */
    public static InitRequest buildInitRequest(Context context) {
        InitRequest request = new InitRequest();
        request.hceAppRegistration = new InitRequest.HceAppRegistration();
        request.hceAppRegistration.cloudPushId = HceConfigStore.getCloudPushId(context);
        request.hceAppRegistration.userId = DeviceInfo2.getUserId(context);
        request.hceAppRegistration.deviceFgp = DeviceInfo2.getDeviceFingerprint(context);
        request.hceAppRegistration.platform = DeviceInfo2.getPlatform();
        request.hceAppRegistration.osVersion = DeviceInfo2.getOsVersion();
        request.hceAppRegistration.appVersion = DeviceInfo2.getAppVersion(context);
        return request;
    }

    public static final class InitRequest {
        public HceAppRegistration hceAppRegistration;

        public static final class HceAppRegistration {
            public String cloudPushId;
            public String userId;
            public String deviceFgp;
            public String platform;
            public String osVersion;
            public String appVersion;
        }
    }
}
