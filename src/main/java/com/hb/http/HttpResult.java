/*
 * Read-only view of one request result, implemented by HttpResponse2; getStatusMessage returns the
 * failure throwable, not text.
 */
package com.hb.http;

/**
 * 一次同步http请求的结果
 */
public interface HttpResult {

    /** 状态码为2xx时为true */
    boolean isSuccessful();

    int getStatusCode();

    /** 请求失败的原因，没有时为null */
    Throwable getStatusMessage();

    /** 以给定字符集解码的应答内容，没有内容时为null */
    String getBody(String charset);
}
