/*
 * Listens for connectivity broadcasts and runs checkToken once if either the mobile or the wifi
 * network reports connected. checkToken builds a token-check address from HBApplication.REQURL and
 * turns a new BaseInfo into JSON with Gson. Nothing is kept between broadcasts; each one asks
 * ConnectivityManager afresh.
 */
package com.seltarix.icm.nczyxy.qrpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.bean.BaseInfo;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Devices without a mobile or wifi radio return null for that network type
        if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
            // One check per broadcast, even when both links are up at once.
            checkToken(context);
        }
    }

    private void checkToken(Context context) {
        String url = HBApplication.REQURL + "checkToken";
        BaseInfo baseInfo = new BaseInfo();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(baseInfo);
    }
}
