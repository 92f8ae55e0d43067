/*
 * Writes SDK messages to logcat under one fixed tag. Every method ends in Log.d, Log.i or Log.e,
 * so names such as log, logError, logException and exception are aliases of debug, info or error.
 */
package com.hb.hce.util;

import android.util.Log;

/**
 * SDK日志，输出到logcat
 */
public final class Logger {

    private static final String TAG = "HCE";

    public static void debug(String msg) {
        // String.valueOf logs a null message as the text "null" instead of passing null on.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * The two parts are joined with no separator, so ("Push:", "lost") logs "Push:lost".
     */
    public static void error(String where, String msg) {
        error(where + msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void error(Throwable t) {
        // Logs an empty message together with the throwable's stack trace.
        error("", t);
    }

    public static void log(Throwable t) {
        error(t);
    }

    public static void log(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logError(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logException(String msg, Throwable t) {
        error(msg, t);
    }

    public static void exception(Throwable t) {
        error(t);
    }
}
