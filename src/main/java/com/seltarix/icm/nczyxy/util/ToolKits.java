package com.seltarix.icm.nczyxy.util;

import android.content.Context;

/** Small helpers of the card-load screens. */
public class ToolKits {

    /** A toast of msg; ok only tells success from failure in the log. */
    public static void showCommonTosat(Context context, boolean ok, String msg, int duration) {
        LogUtil.d("ToolKits", (ok ? "ok: " : "fail: ") + msg);
        ToastUtil.showToast(context, msg, duration);
    }

    public static String getStringbyId(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static boolean isNetworkConnected(Context context) {
        return InternetUtil.isNetWorking(context);
    }
}
