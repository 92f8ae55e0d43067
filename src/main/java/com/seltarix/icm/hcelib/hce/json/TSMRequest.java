/*
 * Posts a JSON string to a URL through the shared async HTTP helper and hands the raw response
 * text to the caller's Handler as a Message. The Message's what is the caller's code and its obj
 * is the body string. On success the body is first checked for a top-level RETCODE equal to a
 * fixed sentinel. That case clears the Handler's queue and opens the login screen instead of
 * delivering anything, so the caller's handleMessage never runs for it. Failures deliver the error
 * body, or an empty string when there is none, under the same what code.
 */
package com.seltarix.icm.hcelib.hce.json;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.seltarix.icm.nczyxy.activity.LoginActivity;
import com.seltarix.icm.nczyxy.util.AsyncHttpHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class TSMRequest {

    /**
     * what and handler are captured by the response callbacks, and sendMessage queues onto the
     * Handler's own Looper, so the Handler decides which thread processes the result.
     */
    public static void askServerData(final Context mContext, String jsonString, String url, final int what, final Handler handler) {
        String jsonStr = jsonString;
        AsyncHttpHelper.getInstance().post(mContext, url, jsonStr, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Log.d("TAG", "askServerData onSuccess statusCode=" + statusCode);

                String respcode = null;
                try {
                    // Parsing to Object accepts any JSON shape, but only a JSON object comes back
                    // as a Map. Arrays, bare values or a null parse leave respcode null, and the
                    // body is then delivered normally.
                    Object parsed = new Gson().fromJson(result, Object.class);
                    if (parsed instanceof Map) {
                        Object code = ((Map) parsed).get("RETCODE");
                        // A RETCODE that parsed as a number or any other non-string is ignored
                        // here.
                        if (code instanceof String) {
                            respcode = (String) code;
                        }
                    }
                } catch (JsonParseException e) {
                    respcode = null;
                }
                // 登录信息失效时回到登录页
                if (respcode != null && respcode.equals("FFFFFFF")) {
                    // Dropping every pending message and callback on this handler keeps earlier
                    // queued results from reaching the caller after the switch to the login
                    // screen.
                    handler.removeCallbacksAndMessages(null);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and
                    // the activities above it are finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    return;
                }
                Message message = new Message();
                message.what = what;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // An empty string rather than null is sent, so receivers can test it with isEmpty.
                // Neither the status code nor the Throwable is passed on.
                String result = responseBody == null ? "" : new String(responseBody);
                Log.i("TAG", "askServerData onFailure=result---->" + result);
                Message message = new Message();
                message.what = what;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }
}
