/*
 * Wraps a stored card record and one transaction's data as an HCEPaymentTransaction. The
 * constructor fills the card, amount, currency, date and type, and leaves as null any field it
 * cannot fill.
 */
package com.hb.hce.hceclient.card;

import android.content.Context;

import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardRecord;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.hceclient.HCEPaymentTransaction;
import com.hb.hce.util.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * {@link HCEPaymentTransaction}接口实现类
 *
 */
public class PaymentTransactionImpl implements HCEPaymentTransaction {

    private HCEPaymentCard card = null;
    private BigDecimal amount = null;
    private Currency currency = null;
    private Date date = null;
    private String type = null;

    public PaymentTransactionImpl(Context context, CardRecord cardRecord, final TransData transData) {
        if (null != cardRecord) {
            card = new PaymentCardWrapper(cardRecord);
        }

        if (transData != null) {
            // If the amount cannot be turned into a BigDecimal, for example because it is
            // non-numeric text, the exception is logged. Currency, date and type then stay null
            // too, since they are assigned after the amount.
            try {
                amount = new BigDecimal(transData.getTransAmount());
                // The currency is always the one for Locale.CHINA, whatever transData holds.
                currency = Currency.getInstance(Locale.CHINA);
                date = transData.getTransDate(); // 交易日期
                type = transData.getTransType(); // 交易类型
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
