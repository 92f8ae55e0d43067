/*
 * Trade log reply with no validateData of its own, in which each TradeLog keeps its time, amount
 * and type as text.
 */
package com.hb.hce.bean;

import java.util.List;

/**
 * 交易记录查询应答
 */
public class HCETradeLogResponse extends Response {
    public List<TradeLog> hceTradeLog;

    public static final class TradeLog {
        public String tokenPan;
        public String transTime;
        public String transAmount;
        public String transType;
    }
}
