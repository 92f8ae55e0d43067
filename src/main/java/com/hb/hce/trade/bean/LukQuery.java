/*
 * Holds string query fields; PBOCData.isLukUsable and checkLuk receive it.
 */
package com.hb.hce.trade.bean;

/**
 * 交易结束时对LUK的查询条件
 */
public class LukQuery {
    public String cardId;
    public String transCount;
    public String amount;
    public String transType;
    public String queryInfo;
    public String unpredictableNumber;
    public String transDate;
}
