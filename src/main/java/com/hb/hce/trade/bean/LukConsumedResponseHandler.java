/*
 * Response handler for the LUK-consumed notice posted by PbocDataAdapter.notifyLukConsumed; both
 * outcomes are only logged, with no retry and no change to local LUK state.
 */
package com.hb.hce.trade.bean;

import com.hb.hce.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * LUK消耗通知上送请求的响应处理类
 *
 */
class LukConsumedResponseHandler extends TextHttpResponseHandler {
    final PbocDataAdapter owner;

    LukConsumedResponseHandler(PbocDataAdapter pbocDataAdapter) {
        super();
        owner = pbocDataAdapter;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
        // On failure the server reply, if any, and the error are logged together.
        Logger.info("luk消耗通知上送失败");
        Logger.error("lukConsumedReqHandler response=" + response, error);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            Logger.info("luk消耗通知上送成功");
            Logger.info("lukConsumedReqHandler response=" + response);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
