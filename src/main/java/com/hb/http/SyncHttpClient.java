/*
 * Sends POST requests and blocks until the reply has been read. Each instance keeps one
 * DefaultHttpClient with a pooling connection manager, so timeouts set on it apply to every later
 * request. post never throws: the status, body and success flag, or the exception, go into an
 * HttpResponse2.
 */
package com.hb.http;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.PoolingClientConnectionManager;
import cz.msebera.android.httpclient.impl.conn.SchemeRegistryFactory;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * 同步http客户端：POST一个实体，等待并返回应答
 */
public class SyncHttpClient {

    /** 由 HceConfig 在加载时置位 */
    public static boolean initialized;

    /**
     * The pooling manager lets this one client be reused across requests; createDefault registers
     * the standard http and https schemes.
     */
    private final DefaultHttpClient httpClient =
            new DefaultHttpClient(new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault()));

    /** 连接超时(毫秒) */
    public void setTimeout(int timeout) {
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
    }

    /** 等待应答的超时(毫秒) */
    public void setResponseTimeout(int timeout) {
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpResponse2 post(String url, HttpEntity entity, String charset) {
        HttpResponse2 result = new HttpResponse2();
        try {
            HttpPost post = new HttpPost(url);
            if (entity != null) {
                post.setEntity(entity);
            }
            // Blocks the calling thread, so on Android this must not run on the main thread.
            HttpResponse response = httpClient.execute(post);
            int status = response.getStatusLine().getStatusCode();
            result.setStatusCode(status);
            // Reading the whole entity also releases the connection back to the pool; a reply with
            // no entity leaves the body null.
            result.setResponseBody(response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity()));
            // Only 2xx counts as success, so 204 gives true while 302 and 404 give false; the body
            // is still kept for non-2xx replies.
            result.setSuccess(status >= 200 && status < 300);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setThrowable(e);
        }
        return result;
    }
}
