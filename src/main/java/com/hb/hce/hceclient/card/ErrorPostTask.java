/*
 * Holds a client callback, error code and message so the outcome can be queued as one Runnable;
 * run makes one onResult call and does not check the callback for null.
 */
package com.hb.hce.hceclient.card;

import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;

/**
 * 在主线程把撤卡结果交给回调
 */
class ErrorPostTask implements Runnable {
    private final HCEClient.Callback callback;
    private final HCEError error;
    private final String message;

    ErrorPostTask(HCEClient.Callback callback, HCEError error, String message) {
        this.callback = callback;
        this.error = error;
        this.message = message;
    }

    @Override
    public void run() {
        callback.onResult(error, message);
    }
}
