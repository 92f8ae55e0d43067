/*
 * Stand-in for the TFPay bank payment SDK (com.cgnb.tfpay), a bank's payment service that no registry
 * serves. No bank is reached and nothing is paid: the cashier ends at once with retCode "success" (the
 * SDK call completed) and retMsg "unpaid", so the order stays unpaid and the app's result query
 * (circleResult) reports it unpaid.
 */
package com.cgnb.tfpay.api.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cgnb.tfpay.api.contract.TFPayCallback;

public class TFPayFactory {
    private static final TFPayFactory INSTANCE = new TFPayFactory();

    public static TFPayFactory getInstance() {
        return INSTANCE;
    }

    /** Opens the cashier for the order in params, in the SDK's default display mode. */
    public void pay(Activity activity, String params, TFPayCallback callback) {
        pay(activity, params, 0, callback);
    }

    /** Opens the cashier for the order in params; callMode is the SDK's display mode. */
    public void pay(Activity activity, String params, int callMode, final TFPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new Intent().putExtra("retCode", "success").putExtra("retMsg", "unpaid"));
            }
        });
    }

    /** Opens one of the SDK's own pages (the app's bank-card binding) with its parameters: no bank here, so none opens. */
    public void openPage(Activity activity, String params) {
        android.util.Log.i("TFPayFactory", "no bank page to open");
    }
}
