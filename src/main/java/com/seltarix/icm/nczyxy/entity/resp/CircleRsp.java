/*
 * Carries an order number and a payInfoStr string back to the caller. Both are stored as given,
 * with no validation, and read null until set.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/**
 * 
 * 圈存下单返回信息
 *
 */
public class CircleRsp implements Serializable
{
    private String orderNo;

    private String payInfoStr;

    public String getOrderNo()
    {
        return orderNo;
    }

    public void setOrderNo(String orderNo)
    {
        this.orderNo = orderNo;
    }

    public String getPayInfoStr()
    {
        return payInfoStr;
    }

    public void setPayInfoStr(String payInfoStr)
    {
        this.payInfoStr = payInfoStr;
    }

}
