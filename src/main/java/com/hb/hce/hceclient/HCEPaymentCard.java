/*
 * Payment card contract that exposes only the token PAN, with enums for card status and for the
 * two PBOC card types.
 */
package com.hb.hce.hceclient;

/**
 * 付款卡
 */
public interface HCEPaymentCard {

    enum CardStatus {
        NORMAL, PAUSE, LOCK_FOREVER, CLOUD_CARD_REQUESTED, ACTIVATE_CODE_REQUESTED, CLOUD_CARD_ACTIVATED
    }

    enum CardType {
        PBOC_DEBIT, PBOC_CREDIT
    }

    String getTokenPan();
}
