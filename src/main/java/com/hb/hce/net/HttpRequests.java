/*
 * Sends JSON bodies through one shared asynchronous client and one shared synchronous client, and
 * maps transport outcomes to HCEError values. Both clients are static and are replaced wholesale
 * by initHttpsConfig, which installs mutual TLS from stored material or from SslConfigurator's
 * built-in defaults. Requests sent before that call use a client with no custom https scheme. The
 * synchronous path returns an HttpResponse2 that callers inspect and can pass to toHceError. The
 * asynchronous paths report through the supplied handler.
 */
package com.hb.hce.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResponse2;
import com.hb.http.SyncHttpClient;
import com.hb.hce.bean.HCEActivationRequest;
import com.hb.hce.bean.LUKConsumedRequest;
import com.hb.hce.db.SecretKeyDao;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.protocol.HTTP;

public class HttpRequests {

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static SyncHttpClient syncClient = new SyncHttpClient();

    static 
	{
		// Both limits are in milliseconds, so 60000 gives 60 seconds for the connection and for
		// the response.
		syncClient.setTimeout(60000);//超时时间
		syncClient.setResponseTimeout(60000);//回复超时时间
	}
	   

	/**
	 * json 同步请求，返回结果
	 * @param urlPath
	 * @param json
	 * @return
	 */
	public static final HttpResponse2 sendSyncRequest(String urlPath, String json)
	{
		Logger.debug("[http请求]-url="+urlPath);
		Logger.debug("[http请求]-json="+json);

        // A null or empty URL fails without touching the network, with status 0 and no throwable;
        // toHceError maps that pair to ERROR_NETWORK_UNKNOWN.
        if(TextUtils.isEmpty(urlPath)){
        	HttpResponse2 response = new HttpResponse2();
        	response.setSuccess(false);
			response.setResponseBody((byte[])null);
			response.setStatusCode(0);
			response.setThrowable((Throwable)null);
        	return response;
        }

		StringEntity entity = null;
		try {

			// A null json leaves the entity null, so the post goes out with no body.
			if (json != null) {
				entity = new StringEntity(json, HTTP.UTF_8);
				entity.setContentEncoding(HTTP.UTF_8);
				entity.setContentType("application/json");
			}

		} catch (Exception exception) {
			// The encoding exception is kept as the throwable with status 0; since an
			// UnsupportedEncodingException is an IOException, toHceError maps it to
			// ERROR_NETWORK_CONTENT_UNKNOWN.
			HttpResponse2 response = new HttpResponse2();
			response.setSuccess(false);
			response.setResponseBody((byte[])null);
			response.setStatusCode(0);
			response.setThrowable(exception);
			return response;
		}

		HttpResponse2 response = syncClient.post(urlPath,entity,"UTF-8");

		Logger.debug("[http返回数据]-bSuccess="+response.isSuccess());
		Logger.debug("[http返回数据]-statusCode="+response.getStatusCode());
		
		// The body is decoded only for the debug log; the returned response still carries the raw
		// bytes.
		String resp = null;
		try {
			if(response.getResponseBody() != null){
				resp = new String(response.getResponseBody(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
		
		
		Logger.debug("[http返回数据]-response(utf-8)="+resp);
		Logger.debug("[http返回数据]-throwable="+response.getThrowable());
		  
		return response;
	}
	
	
	/**
	 * throwable 类型转换，返回自定义Error
	 * @param statusCode
	 * @param throwable
	 * @return
	 */
	public static final HCEError toHceError(int statusCode, Throwable throwable)
	{
		HCEError error = null;
		
		// Status codes are checked before the throwable. For example, 502 yields
		// ERROR_NETWORK_SERVER_ERROR whatever the throwable is, while status 0 with a
		// SocketTimeoutException yields ERROR_NETWORK_TIMEOUT.
		switch (statusCode) {
			case 403:
				error = HCEError.ERROR_SSL_HAND_SHAKE_FAILED;
				break;
			case 404:
				error = HCEError.ERROR_NETWORK_CONTENT_NOT_FOUND;
				break;
			default:
				if (statusCode >= 500) {
					error = HCEError.ERROR_NETWORK_SERVER_ERROR;
				}else {
					if (throwable != null) {
						if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
							error = HCEError.ERROR_NETWORK_TIMEOUT;
						}else if (throwable instanceof UnknownHostException || throwable instanceof UnknownServiceException) {
							error = HCEError.ERROR_HOST_NOT_FOUND;
						}else if (throwable instanceof ProtocolException) {
							error = HCEError.ERROR_PROTOCOL_FAILURE;
						}else if (throwable instanceof IOException) {
							error = HCEError.ERROR_NETWORK_CONTENT_UNKNOWN;
						}else {
							error = HCEError.ERROR_NETWORK_UNKNOWN;
						}
					}else {
						error = HCEError.ERROR_NETWORK_UNKNOWN;
					}
				}
				break;
		}
		
		return error;
	}
	
	
	/**
	 * 启动http的相关配置：https配置
	 */
	public static final void initHttpsConfig(Context context)
	{
		
		// New clients discard any scheme registered by an earlier call. The timeouts are reapplied
		// because the static block configured only the previous syncClient instance.
		client = new AsyncHttpClient();
		syncClient = new SyncHttpClient();
		syncClient.setTimeout(60000);//超时时间
		syncClient.setResponseTimeout(60000);//回复超时时间
		
		
		//获取证书信息
		byte[] caBytes = SecretKeyDao.getServerAppCertificate(context);
		byte[] clientBytes = SecretKeyDao.getClientCertificate(context);
		byte[] privateKeyBytes = SecretKeyDao.getClientPrivateKey(context);
		
		
		// All three stored items must be present; if any one is missing, both clients fall back to
		// the built-in defaults.
		if (caBytes != null && clientBytes != null && privateKeyBytes != null)
		{
			Logger.info("[initHttpsConfig]使用注册下发证书设置https");
			SslConfigurator.setupClientAuthHttps(client.getHttpClient(), caBytes, clientBytes, privateKeyBytes);
			SslConfigurator.setupClientAuthHttps(syncClient.getHttpClient(), caBytes, clientBytes, privateKeyBytes);
		}else {
			Logger.info("[initHttpsConfig]证书不存在，使用默认证书设置https");
			SslConfigurator.setupDefaultHttps(client.getHttpClient());
			SslConfigurator.setupDefaultHttps(syncClient.getHttpClient());
		}
		
		
		
	}
	
	


	/**
	 * Serializes the request with Gson and posts it as a UTF-8 JSON body; the outcome arrives
	 * later on responseHandler.
	 */
	public static final void postActivationRequest(final Context context, final String urlPath, final HCEActivationRequest request, final AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
		String json = new Gson().toJson(request);
		params.put("params", json);

		Logger.debug("[http请求]-url="+urlPath);
		Logger.debug("[http请求]-json="+json);
		
		params.put("params", json);
		StringEntity entity = null;
		try {

			if (json != null) {
				entity = new StringEntity(json, HTTP.UTF_8);
				entity.setContentEncoding(HTTP.UTF_8);
				entity.setContentType("application/json");
			}

		} catch (Exception exception) {
			// The failure is reported synchronously on the caller's thread with status 0 and null
			// headers, body and throwable, so the handler must tolerate nulls.
			responseHandler.onFailure(0, null, null, null);
			return;
		}

		
		
		client.post(context, urlPath, entity, null, responseHandler);
	}
	
	
	/**
	 * Follows the same serialize-then-post flow as postActivationRequest, including the same
	 * synchronous onFailure(0, ...) when the entity cannot be built.
	 */
	public static final void postLukConsumedRequest(final Context context, final String urlPath, final LUKConsumedRequest request, final AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
		String json = new Gson().toJson(request);
		Logger.debug("[http请求]-url="+urlPath);
		Logger.debug("[http请求]-json="+json);
		
		params.put("params", json);
		StringEntity entity = null;
		try {

			if (json != null) {
				entity = new StringEntity(json, HTTP.UTF_8);
				entity.setContentEncoding(HTTP.UTF_8);
				entity.setContentType("application/json");
			}

		} catch (Exception exception) {
			responseHandler.onFailure(0, null, null, null);
			return;
		}

		client.post(context, urlPath, entity, null, responseHandler);
	}
	
	
	
	/**
	 * json 异步请求
	 * @param urlPath
	 * @param json
	 */
	public static final void postJsonAsync(final Context context, final String urlPath, final String json, final AsyncHttpResponseHandler responseHandler)
	{
		// Sends an already-serialized JSON string through the async client; unlike the typed
		// variants, no Gson step happens here.
		RequestParams params = new RequestParams();
		params.put("params", json);

		Logger.debug("[http请求]-url="+urlPath);
		Logger.debug("[http请求]-json="+json);
		
		StringEntity entity = null;
		try {

			if (json != null) {
				entity = new StringEntity(json, HTTP.UTF_8);
				entity.setContentEncoding(HTTP.UTF_8);
				entity.setContentType("application/json");
			}
		} catch (Exception exception) {
			responseHandler.onFailure(0, null, null, null);
			return;
		}

		client.post(context, urlPath, entity, null, responseHandler);

	}
	
	


}
