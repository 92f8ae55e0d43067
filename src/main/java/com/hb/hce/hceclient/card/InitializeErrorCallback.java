/*
 * Holds the initialization callback, error code and message so they can be queued together; run
 * calls onResult once and expects a non-null callback.
 */
package com.hb.hce.hceclient.card;

import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;

/**
 * 在主线程把初始化结果交给回调
 */
class InitializeErrorCallback implements Runnable {
    private final HCEClient.ClientCallback callback;
    private final HCEError error;
    private final String message;

    InitializeErrorCallback(HCEClient.ClientCallback callback, HCEError error, String message) {
        this.callback = callback;
        this.error = error;
        this.message = message;
    }

    @Override
    public void run() {
        callback.onResult(error, message);
    }
}
