/*
 * Holds a result reply of four plain strings, RETCODE and RETMSG beside tradeState and payTime.
 * Under JavaBeans naming the properties are RETCODE, RETMSG, tradeState and payTime, so a
 * bean-based mapper sees mixed-case keys.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/**
 * 圈存结果返回信息
 *
 */
public class CircleResultRsp implements Serializable
{
    /**
     * 返回码
     **/
    private String RETCODE;
    
    private String RETMSG;
    
    /**
     *  交易状态
     */
    private String tradeState;
    /**
     * 交易时间
     */
    private String payTime;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE)
    {
        RETCODE = rETCODE;
    }

    public String getRETMSG()
    {
        return RETMSG;
    }

    public void setRETMSG(String rETMSG)
    {
        RETMSG = rETMSG;
    }

    public String getTradeState()
    {
        return tradeState;
    }

    public void setTradeState(String tradeState)
    {
        this.tradeState = tradeState;
    }

    public String getPayTime()
    {
        return payTime;
    }

    /**
     * payTime is kept as the text received; no date format is parsed or checked here.
     */
    public void setPayTime(String payTime)
    {
        this.payTime = payTime;
    }

}
