/*
 * Builds a trade log request from the stored hceLibId, the device user id, the time range and
 * tokenPan, and serializes it to JSON. It posts the request asynchronously to ApiUrls.tradeLogUrl,
 * and TradeLogHandler delivers the result to the callback. The method returns before the response
 * arrives.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;

import com.google.gson.Gson;
import com.hb.hce.bean.HCETradeLogRequest;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.net.ApiUrls;
import com.hb.hce.net.HttpRequests;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.Logger;

public class TradeLogQuery {

    public static void queryTradeLog(Context context, final String tokenPan, String startTime, String endTime, HCEClient.TradeLogCallback callback){
        // When building or sending the request throws, the exception is only logged. The callback
        // is then never invoked for this query.
        try{
            HCETradeLogRequest tradeLogRequest = new HCETradeLogRequest();
            tradeLogRequest.hceTradeLogRequest = new HCETradeLogRequest.HCETradeLogRequestObj();

            tradeLogRequest.hceTradeLogRequest.hceLibId= HceConfigStore.getHceLibId(context);
            tradeLogRequest.hceTradeLogRequest.userId = DeviceInfo2.getUserId(context);

            // startTime and endTime are passed through as given, with no format check here.
            tradeLogRequest.hceTradeLogRequest.startTime = startTime;
            tradeLogRequest.hceTradeLogRequest.endTime= endTime;
            tradeLogRequest.hceTradeLogRequest.tokenPan= tokenPan;

            String reqData = new Gson().toJson(tradeLogRequest);
            Logger.info("交易记录的访问服务端的地址是："+ApiUrls.tradeLogUrl);
            Logger.info("交易记录的访问服务端的地址1是：http://203.0.113.10:8080/hceclient/request_trade_log.jsp");
            HttpRequests.postJsonAsync(context, ApiUrls.tradeLogUrl, reqData, new TradeLogHandler(callback));
        }catch (Exception e){
            e.printStackTrace();
            Logger.error(e);
        }
    }
}
