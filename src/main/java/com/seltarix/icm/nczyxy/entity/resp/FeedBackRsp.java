/*
 * Extends UserInfo with one RETCODE string and holds no other logic. The class is declared
 * Serializable with a fixed serialVersionUID of 1L.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.UserInfo;

import java.io.Serializable;

/**
 * 意见反馈返回信息
 *
 */
public class FeedBackRsp extends UserInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String RETCODE;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE)
    {
        RETCODE = rETCODE;
    }

}
