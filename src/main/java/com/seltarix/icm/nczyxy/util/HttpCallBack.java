package com.seltarix.icm.nczyxy.util;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * A response handler that parses the body into T, the type argument of the subclass (String is
 * handed on as it is). Both failure methods may be overridden; a body that does not parse is a
 * failure.
 */
public abstract class HttpCallBack<T> extends AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response);

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
        LogUtil.e("HttpCallBack", "request failed " + statusCode + ": " + throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        String raw = text(body);
        T parsed;
        try {
            parsed = parse(raw);
        } catch (RuntimeException e) {
            onFailure(statusCode, headers, e, raw, null);
            return;
        }
        onSuccess(statusCode, headers, raw, parsed);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        String raw = text(body);
        T parsed = null;
        try {
            parsed = parse(raw);
        } catch (RuntimeException ignored) {
            // an error page that is no JSON
        }
        onFailure(statusCode, headers, error, raw, parsed);
    }

    private static String text(byte[] body) {
        return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private T parse(String raw) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class || raw == null) return (T) raw;
        return new Gson().fromJson(raw, type);
    }
}
