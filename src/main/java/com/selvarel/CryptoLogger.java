/*
 * Writes crypto error messages, and exceptions with their stack trace, to the Android error log
 * under tag crypto.
 */
package com.selvarel;

import android.util.Log;

/**
 * Log of the crypto helpers.
 */
public class CryptoLogger {

	private static final String TAG = "crypto";

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logException(Exception e) {
		Log.e(TAG, e.toString(), e);
	}
}
