/*
 * Holds a reply of four strings, RETCODE, ACCID, BINDMOBILE and WEBSTATUS. The class is declared
 * Serializable with a fixed serialVersionUID.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

/**
 * 权限查询
 */
public class CardVerRsp implements Serializable
{
    private static final long serialVersionUID = 5839802786656573208L;

    private String RETCODE;// 状态 0：成功 1：失败 "-1" : 未查到
    
    private String ACCID;//account ID
    private String BINDMOBILE;

    public String getBINDMOBILE()
    {
        return BINDMOBILE;
    }

    public void setBINDMOBILE(String bINDMOBILE)
    {
        BINDMOBILE = bINDMOBILE;
    }

    public String getACCID()
    {
        return ACCID;
    }

    public void setACCID(String aCCID)
    {
        ACCID = aCCID;
    }

    public String getWEBSTATUS()
    {
        return WEBSTATUS;
    }

    public void setWEBSTATUS(String wEBSTATUS)
    {
        WEBSTATUS = wEBSTATUS;
    }

    /**
     * WEBSTATUS is declared after its accessors, which Java allows. The code values in its comment
     * are not enforced, so any string, or null, may arrive.
     */
    private String WEBSTATUS;//0:集团账户 1:未认证用户 2:已认证用户

    public String getRETCODE()
    {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE)
    {
        RETCODE = rETCODE;
    }

}
