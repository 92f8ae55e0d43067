/*
 * Mutable result of one synchronous request. SyncHttpClient.post fills it through the setters, and
 * readers use the HttpResult methods or duplicate getters: success, status code, body and
 * throwable each have two or three names that return the same field.
 */
package com.hb.http;

import java.io.UnsupportedEncodingException;

/**
 * 同步http请求的应答
 */
public class HttpResponse2 implements HttpResult {
    /**
     * post sets this from the status code; it stays false when the request threw, and in that case
     * statusCode stays 0.
     */
    private boolean success;
    private byte[] responseBody;
    private int statusCode;
    private Throwable throwable;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setResponseBody(byte[] responseBody) {
        this.responseBody = responseBody;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public boolean isSuccessful() {
        return success;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return statusCode;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public byte[] getData() {
        return responseBody;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Throwable getMessage() {
        return throwable;
    }

    @Override
    public Throwable getStatusMessage() {
        return throwable;
    }

    /**
     * Decodes again on every call; a null body or an unsupported charset name both give null, so
     * the return value alone does not tell the two cases apart.
     */
    public String getString(String charset) {
        if (responseBody == null) {
            return null;
        }
        try {
            return new String(responseBody, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getContent(String charset) {
        return getString(charset);
    }

    @Override
    public String getBody(String charset) {
        return getString(charset);
    }
}
