/*
 * Unchecked exception that carries the response bytes for the reader and a reason code; both are
 * set through setters after construction.
 */
package com.hb.hce.trade;

/**
 * 指令处理异常，携带要返回给终端的应答
 */
public class ApduException extends RuntimeException {
    /** 原因：密钥无效 */
    public final int invalidKey = 1;
    /** 原因：未初始化 */
    public final int invalidInit = 2;

    public byte[] response;
    private int reason;

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
