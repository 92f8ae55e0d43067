package com.seltarix.icm.hcelib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;

public class UtilTool {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** The device id padded to 8 bytes of hex, zeros when the phone gives none. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            // no permission (Android 10 and later refuse it to apps)
        }
        return pad(id == null ? "" : id.replaceAll("[^0-9A-Fa-f]", ""), 16);
    }

    /** The Wi-Fi MAC address as 12 hex digits. */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
            // no Wi-Fi
        }
        return pad(mac == null ? "" : mac.replace(":", ""), 12);
    }

    private static String pad(String hex, int len) {
        return HandleData.appendString(hex, len, false);
    }

    /** Whether hex number a is greater than hex number b (any a is greater than a missing b). */
    public static boolean isHexSrringBig(String a, String b) {
        if (TextUtils.isEmpty(b)) return true;
        if (TextUtils.isEmpty(a)) return false;
        return Long.parseLong(a, 16) > Long.parseLong(b, 16);
    }

    /** The load ATC of the stored load key ("load" record: ATC 2 bytes first), null when there is none. */
    public static String isUpdateKey(Context context) throws Exception {
        String load = DBOftenMethod.quertyDBData(context, "load");
        return load == null || load.length() < 4 ? null : load.substring(0, 4);
    }
}
