/*
 * Writes error text to logcat under a fixed tag and logs a null message as "null".
 */
package com.lorvatix.mobile.log;

import android.util.Log;

public class MLog {

	private static final String TAG = "SipKeyboard";

	public static void traceError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
