package com.seltarix.icm.push;

import android.content.SharedPreferences;

/** What logout does to the push: the account's subscription goes, then the link. */
public class PushService {
    private static final PushService instance = new PushService();

    public static PushService getInstance() {
        return instance;
    }

    /** Drops the subscription of the logged-in account. */
    public void processLogoutV(SharedPreferences sp) {
        String topic = DeviceService.accountTopic();
        if (topic != null) DeviceService.unsubscribe(topic);
    }

    /** Closes the push link. */
    public void processLogout(SharedPreferences sp) {
        DeviceService.disconnect();
    }
}
