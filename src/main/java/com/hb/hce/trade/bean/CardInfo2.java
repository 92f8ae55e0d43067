/*
 * Values of one LUK row used for a transaction; PbocDataImpl.getCardInfo fills recordId by copying
 * lukId.
 */
package com.hb.hce.trade.bean;

/**
 * 交易所用LUK的信息
 */
public class CardInfo2 {
    /** HCE_LUK表的_id */
    public int id;
    /** 金额上限(16进制) */
    public String amountLimit;
    public String expiryTime;
    public String panId;
    public byte[] lukKey;
    public String lukId;
    public String createTime;
    /** 发卡行自定义数据(16进制) */
    public String ivd;
    /** 消耗通知中上送的LUK_ID */
    public String recordId;
}
