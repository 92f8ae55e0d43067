/*
 * Every showToast overload ends in the first, which cancels the toast held in the static field
 * before making and showing a new one; cancelToast lets a screen clear it.
 */
package com.seltarix.icm.nczyxy.util;

import android.content.Context;
import android.widget.Toast;

/** One toast at a time: a new message replaces the one showing. */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String msg, int duration) {
        cancelToast();
        // The application context is used so that the kept toast does not hold on to the calling
        // screen.
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.show();
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, int resId) {
        // A resource id is turned into text with the caller's context first.
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
