/*
 * Turns the asynchronous response of a trade log query into exactly one TradeLogCallback.onResult
 * call. Failures are mapped from the status code and throwable through toHceError. A successful
 * body is parsed with Gson, and respCode 100 yields ERROR_NONE with the response's hceTradeLog.
 * Any other parsed result yields ERROR_DATA with null data.
 */
package com.hb.hce.hceclient.card;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hb.hce.bean.HCETradeLogResponse;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class TradeLogHandler extends TextHttpResponseHandler {

    private final HCEClient.TradeLogCallback callback;
    TradeLogHandler(HCEClient.TradeLogCallback callback){
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Logger.error(throwable);
        callback.onResult(HttpRequests.toHceError(statusCode, throwable), null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Logger.info("交易记录的下行报文是："+responseString);
        try{
            Gson gson = new Gson();
            HCETradeLogResponse response = gson.fromJson(responseString,HCETradeLogResponse.class);
            // A null parse result, which Gson gives for an empty body, is treated like a respCode
            // other than 100.
            if(response != null && response.respCode == 100){
                Logger.info("交易记录访问网络获取数据成功了！！！");
                //成功
                callback.onResult(HCEError.ERROR_NONE, response.hceTradeLog);
            }else{
                callback.onResult(HCEError.ERROR_DATA, null);
            }
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            Logger.error(e);
            callback.onResult(HCEError.ERROR_DATA, null);
        }
    }
}
