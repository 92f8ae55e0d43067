/*
 * Stand-in for the TFPay bank payment SDK's callback (com.cgnb.tfpay), which no registry serves.
 */
package com.cgnb.tfpay.api.contract;

import android.content.Intent;

/** Told the end of a payment: extras retCode and retMsg. */
public interface TFPayCallback {
    void onPayResult(Intent data);
}
