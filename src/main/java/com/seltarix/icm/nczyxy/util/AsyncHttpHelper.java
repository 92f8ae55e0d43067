package com.seltarix.icm.nczyxy.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.seltarix.icm.nczyxy.HBApplication;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The app's HTTP client: JSON (or multipart) POSTs to the business server over HTTP or HTTPS,
 * with the session cookies of HBApplication.bStore; callbacks run on the caller's (main) thread.
 */
public class AsyncHttpHelper {
    private static AsyncHttpHelper instance;
    private final AsyncHttpClient client;

    private AsyncHttpHelper() {
        client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(30000);
        if (HBApplication.bStore != null) client.setCookieStore(HBApplication.bStore);
    }

    public static synchronized AsyncHttpHelper getInstance() {
        if (instance == null) instance = new AsyncHttpHelper();
        return instance;
    }

    public <T> void post(Context context, String url, String json, HttpCallBack<T> callBack) {
        LogUtil.d("AsyncHttpHelper", url + " <- " + json);
        client.post(context, url, new StringEntity(json, "UTF-8"), "application/json;charset=UTF-8", callBack);
    }

    public void post(Context context, String url, String json, AsyncHttpResponseHandler handler) {
        LogUtil.d("AsyncHttpHelper", url + " <- " + json);
        client.post(context, url, new StringEntity(json, "UTF-8"), "application/json;charset=UTF-8", handler);
    }

    /** The same POST. isAsync is taken as given: loopj runs the callback on the looper of the thread that made it, or on its pool thread (a push) when that thread has none. */
    public <T> void post(Context context, String url, String json, HttpCallBack<T> callBack, boolean isAsync) {
        if (android.os.Looper.myLooper() == null) callBack.setUsePoolThread(true);
        post(context, url, json, callBack);
    }

    public <T> void post(Context context, String url, RequestParams params, HttpCallBack<T> callBack) {
        client.post(context, url, params, callBack);
    }

    public <T> void get(Context context, String url, String param, HttpCallBack<T> callBack) {
        client.get(context, param == null || param.isEmpty() ? url : url + "?" + param, callBack);
    }

    public void cancelRequest(Context context) {
        client.cancelRequests(context, true);
    }
}
