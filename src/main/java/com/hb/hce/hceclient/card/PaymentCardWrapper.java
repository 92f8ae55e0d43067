/*
 * Adapts one stored card record to the payment-card interface and reads the token PAN from that
 * record on every call.
 */
package com.hb.hce.hceclient.card;

import com.hb.hce.db.CardRecord;
import com.hb.hce.hceclient.HCEPaymentCard;

/**
 * 以数据库记录表示的付款卡
 */
public class PaymentCardWrapper implements HCEPaymentCard {
    private final CardRecord record;

    public PaymentCardWrapper() {
        this(new CardRecord());
    }

    public PaymentCardWrapper(CardRecord record) {
        this.record = record;
    }

    @Override
    public String getTokenPan() {
        // A null record, possible only through the one-argument constructor, yields null instead
        // of throwing.
        return record == null ? null : record.getTokenPan();
    }
}
