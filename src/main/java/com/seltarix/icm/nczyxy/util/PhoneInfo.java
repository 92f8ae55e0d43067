/*
 * Wraps the application context and answers identity questions from ConfigUtil and the telephony,
 * settings and Wi-Fi services. The device id falls back one step at a time, and the empty string
 * stands for any value the device won't give.
 */
package com.seltarix.icm.nczyxy.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** The app and device identity sent at certificate download and login. */
public class PhoneInfo {
    private final Context context;

    public PhoneInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getAPPName() {
        return context.getPackageName();
    }

    public String getAPPVersion() {
        return ConfigUtil.getVersionName(context);
    }

    /** The IMEI where the phone gives it (READ_PHONE_STATE), otherwise the Android id. */
    public String getDeviceId() {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException e) {
            LogUtil.e("PhoneInfo", "no IMEI: " + e);
        }
        if (id == null) id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty rather than null, so callers can put it in a request without a check.
        return id == null ? "" : id;
    }

    public String getMACAddress() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Having no Wi-Fi service or no connection info yields an empty string.
        String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }
}
