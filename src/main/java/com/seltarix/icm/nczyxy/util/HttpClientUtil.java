package com.seltarix.icm.nczyxy.util;

import com.loopj.android.http.MySSLSocketFactory;

import cz.msebera.android.httpclient.client.HttpClient;

/** The HTTP(S) client of the APK download, the same kind the app's AsyncHttpHelper uses. */
public class HttpClientUtil {

    public static HttpClient getNewHttpClient() {
        return MySSLSocketFactory.getNewHttpClient(MySSLSocketFactory.getKeystore());
    }
}
