/*
 * A lazily built singleton wraps one SyncHttpClient that uses the app's cookie store when there is
 * one, so a worker thread's GET carries the same session.
 */
package com.seltarix.icm.nczyxy.util;

import android.content.Context;

import com.loopj.android.http.SyncHttpClient;
import com.seltarix.icm.nczyxy.HBApplication;

/**
 * The blocking form of AsyncHttpHelper's GET, for worker threads: the callback has run when get returns.
 */
public class SyncHttpHelper {
    private static SyncHttpHelper instance;
    private final SyncHttpClient client;

    private SyncHttpHelper() {
        client = new SyncHttpClient(false, 80, 443);
        client.setTimeout(30000);
        // The cookie store is read once, at construction; if it is null then, no shared store is
        // set.
        if (HBApplication.bStore != null) client.setCookieStore(HBApplication.bStore);
    }

    public static synchronized SyncHttpHelper getInstance() {
        if (instance == null) instance = new SyncHttpHelper();
        return instance;
    }

    public <T> void get(Context context, String url, String param, HttpCallBack<T> callBack) {
        // A null or empty param sends the bare URL; otherwise param is appended after '?'
        // unchanged.
        client.get(context, param == null || param.isEmpty() ? url : url + "?" + param, callBack);
    }
}
