/*
 * A serializable bean with five public string fields that are written directly. Only three have
 * getters, so tradeTime and tradeDay can be read only as fields.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

/** One trade record read from a card. */
public class TradeLog implements Serializable {
    public String tradeMoney;
    public String tradeType;
    public String tradeDate;
    public String tradeTime;
    public String tradeDay;

    public String getTradeMoney() {
        return tradeMoney;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getTradeDate() {
        return tradeDate;
    }
}
