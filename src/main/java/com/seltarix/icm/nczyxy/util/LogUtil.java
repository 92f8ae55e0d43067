package com.seltarix.icm.nczyxy.util;

import android.util.Log;

/** The app's log, with a default tag for the one-argument calls. */
public class LogUtil {
    private static final String TAG = "icmapp";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
