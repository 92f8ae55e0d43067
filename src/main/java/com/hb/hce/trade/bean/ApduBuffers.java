package com.hb.hce.trade.bean;

/**
 * 一次交易中各指令间共用的数据
 */
public class ApduBuffers {
    /** 可用脱机消费金额 9F5D */
    public byte[] balance = new byte[6];
    /** 卡片验证结果 */
    public byte[] cvr = new byte[4];
    /** 卡片交易属性 9F6C */
    public byte[] ctq = new byte[2];
    /** 终端交易属性 9F66 */
    public byte[] ttq = new byte[4];
    /** 交易类型 9C */
    public byte[] transType = new byte[1];
    /** 不可预知数 9F37 */
    public byte[] unpredictableNumber = new byte[4];
    /** 授权金额 9F02 */
    public byte[] amountAuthorised = new byte[6];
    /** 交易货币代码 5F2A */
    public byte[] transCurrency = new byte[2];
    /** 应用密文 9F26 */
    public byte[] cryptogram = new byte[8];
    /** GPO指令中的PDOL数据 */
    public byte[] pdolData = new byte[256];
    public byte[] flags = new byte[16];
    public short[] lengths = new short[8];
}
