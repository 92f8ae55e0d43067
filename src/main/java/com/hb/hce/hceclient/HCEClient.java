/*
 * Public contract of the HCE payment SDK, covering card apply, activation-code and activation
 * calls, revoke, default and temporary card selection, payment mode and trade log queries. The
 * void calls that take no callback report nothing directly, while HCEApplicationInterface,
 * registered with setApplicationInterface, has card events and an onResult method.
 */
package com.hb.hce.hceclient;

import com.hb.hce.bean.HCETradeLogResponse;

import java.util.List;

/**
 * HCE支付SDK的对外接口
 */
public interface HCEClient {

    /** 付款模式：解锁屏幕、解锁应用、点亮屏幕 */
    enum HCEPaymentMode {
        PAYMODE_SCREEN_UNLOCK, PAYMODE_APP_UNLOCK, PAYMODE_SCREEN_ON
    }

    /** 客户端状态(getState 目前不报告状态) */
    enum ClientState {
    }

    /** 初始化结果 */
    interface ClientCallback {
        void onResult(HCEError error, String message);
    }

    /** 撤卡结果 */
    interface Callback {
        void onResult(HCEError error, String message);
    }

    /** 交易记录查询结果 */
    interface TradeLogCallback {
        /**
         * Receives HCETradeLogResponse rows directly, so times and amounts arrive as text.
         */
        void onResult(HCEError error, List<HCETradeLogResponse.TradeLog> tradeLog);
    }

    void activateCard(String tokenPan, String activationCode);

    void applyActivationCode(String tokenPan);

    void applyCard(HCEApplyCardInformation cardInformation);

    void close();

    String getClientId();

    HCEPaymentCard getDefaultPaymentCard();

    HCEPaymentMode getHCEPaymentMode();

    List<HCEPaymentCard> getPaymentCards();

    /**
     * Returns nothing directly, and the rows or an error arrive through callback.
     */
    void getPaymentTradeLog(String token, String startTime, String endTime, TradeLogCallback callback);

    String getRegisterUserId();

    ClientState getState();

    HCEPaymentCard getTempPaymentCard();

    /**
     * Reports through ClientCallback, whose onResult takes the same HCEError and message as
     * HCEApplicationInterface.onResult.
     */
    void initialize(String phoneNumber, ClientCallback cb);

    boolean isInitialized();

    void revokeCard(String tokenPan, Callback callback);

    void setApplicationInterface(HCEApplicationInterface applicationInterface);

    boolean setDefaultPaymentCard(HCEPaymentCard paymentCard);

    /**
     * One overload takes the card object and the other its token PAN, and both report the outcome
     * as a boolean.
     */
    boolean setDefaultPaymentCard(String tokenPan);

    boolean setHCEPaymentMode(HCEPaymentMode paymentMode);

    void setTempPaymentCard(String aid);

    /**
     * Unlike initialize, start returns its HCEError directly instead of passing it to a callback.
     */
    HCEError start();
}
