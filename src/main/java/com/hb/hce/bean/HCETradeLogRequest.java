/*
 * Trade log query body that carries hceLibId, userId, tokenPan and startTime and endTime strings
 * under hceTradeLogRequest.
 */
package com.hb.hce.bean;

/**
 * 交易记录查询请求
 */
public class HCETradeLogRequest {
    public HCETradeLogRequestObj hceTradeLogRequest;

    public static final class HCETradeLogRequestObj {
        public String hceLibId;
        public String userId;
        public String startTime;
        public String endTime;
        public String tokenPan;
    }
}
