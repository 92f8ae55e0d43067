/*
 * Holds process-wide static handles (application interface, context, client, server URL) and reads
 * the server and push endpoints from the private "hce_url_config" preferences, falling back to
 * built-in defaults when no value is stored. Both getters return null until appContext has been
 * assigned, so it must be set first.
 */
package com.hb.hce;

import android.content.Context;
import android.content.SharedPreferences;

import com.hb.http.SyncHttpClient;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.util.Logger;

/**
 * 全局配置
 *
 */
public final class HceConfig {


    public static HCEApplicationInterface appInterface;
    public static Context appContext;
    public static HCEClient hceClient;
    public static String serverUrl;

    static {
        // Runs once, the first time any member of HceConfig is touched, so SyncHttpClient's flag
        // is already set before either getter executes.
        SyncHttpClient.initialized = true;
    }


    /**
     * 获取网络请求的serverUrl（基础url）
     */
    public static final String getServerUrl() {
        // A missing context is logged and yields null rather than throwing, so callers must check
        // the result before building URLs from it.
        if (appContext == null) {
            Logger.info("[getServerUrl]error,mContext为null！");
            return null;
        }
        SharedPreferences sp = appContext.getSharedPreferences("hce_url_config", Context.MODE_PRIVATE);
        return sp.getString("serverUrl", "https://203.0.113.10:10007/hcecpp/");
    }

    public static final String getPushServerUrl() {
        if (appContext == null) {
            Logger.info("[getPushServerUrl]error,mContext为null！");
            return null;
        }
        SharedPreferences sp = appContext.getSharedPreferences("hce_url_config", Context.MODE_PRIVATE);
        return sp.getString("pushServerUrl", "ssl://203.0.113.10:10008");
    }
}
