package com.seltarix.icm.nczyxy.util;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

/** The HTTP(S) client of the APK download, with the platform's certificate checks, as the app's AsyncHttpHelper uses. */
public class HttpClientUtil {

    public static HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }
}
