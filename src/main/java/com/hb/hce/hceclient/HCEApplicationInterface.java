/*
 * Callback contract an app implements to receive card state changes, finished transactions,
 * transaction errors and general results. Card and transaction events arrive as enum values
 * together with the card or transaction they concern.
 */
package com.hb.hce.hceclient;

/**
 * 应用层接口：接收卡片事件、交易事件和各业务的结果
 */
public interface HCEApplicationInterface {

    enum PaymentCardEvent {
        CARD_ADDED, CARD_ACTIVATION_CODE_APPLIED, CARD_ACTIVATED
    }

    enum PaymentTransactionEvent {
        TRANSACTION_COMPLETED_SUCCESS
    }

    void onPaymentCardEvent(PaymentCardEvent event, HCEPaymentCard card);

    /**
     * Only TRANSACTION_COMPLETED_SUCCESS exists, so failures come through onTransactionError
     * instead.
     */
    void onPaymentTransactionEvent(PaymentTransactionEvent event, HCEPaymentTransaction transaction);

    void onTransactionError(HCEError error, HCEPaymentTransaction transaction, String message);

    /** 业务结果，ERROR_NONE 表示成功 */
    void onResult(HCEError error, String message);

    boolean isReady();
}
