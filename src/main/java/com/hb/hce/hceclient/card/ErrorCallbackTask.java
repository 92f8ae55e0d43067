/*
 * Runnable that holds one error code and message and hands both to the application-layer interface
 * when run; if no interface was given, it does nothing.
 */
package com.hb.hce.hceclient.card;

import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEError;

/**
 * 在主线程把结果交给应用层接口
 */
class ErrorCallbackTask implements Runnable {
    private final HCEApplicationInterface callback;
    private final HCEError error;
    private final String message;

    ErrorCallbackTask(HCEApplicationInterface callback, HCEError error, String message) {
        this.callback = callback;
        this.error = error;
        this.message = message;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onResult(error, message);
        }
    }
}
