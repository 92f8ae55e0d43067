/*
 * Reads the active network from ConnectivityManager and answers true only if it is connected, as
 * InternetUtil.isNetWorking does.
 */
package com.seltarix.icm.nczyxy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a working network connection.
 */
public class NetworkUtils {

	public static boolean isConnectIsNomarl(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
