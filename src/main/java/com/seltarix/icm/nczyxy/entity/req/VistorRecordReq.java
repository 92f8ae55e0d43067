/*
 * Carries the fields of one visitor-record query as strings with no checks: an account ID, ORGID,
 * a QRCTYPE and a page window given by PAGESIZE and STARTNO.
 */
package com.seltarix.icm.nczyxy.entity.req;

import com.seltarix.icm.nczyxy.bean.BaseInfo;

/**
 * 访客记录请求
 */
public class VistorRecordReq extends BaseInfo
{

    private String ACCID;

    private String ORGID; // 小区id

    private String QRCTYPE;

    /**
     * Both paging values stay text, and this class does no range check, so an empty, negative or
     * non-numeric value reaches whatever reads it unchanged.
     */
    private String PAGESIZE; // 每页的查询记录条数

    private String STARTNO; // 开始的记录号

    public String getACCID()
    {
        return ACCID;
    }

    public void setACCID(String aCCID)
    {
        ACCID = aCCID;
    }

    public String getORGID()
    {
        return ORGID;
    }

    public void setORGID(String oRGID)
    {
        ORGID = oRGID;
    }

    public String getQRCTYPE()
    {
        return QRCTYPE;
    }

    public void setQRCTYPE(String qRCTYPE)
    {
        QRCTYPE = qRCTYPE;
    }

    public String getPAGESIZE()
    {
        return PAGESIZE;
    }

    public void setPAGESIZE(String pAGESIZE)
    {
        PAGESIZE = pAGESIZE;
    }

    public String getSTARTNO()
    {
        return STARTNO;
    }

    public void setSTARTNO(String sTARTNO)
    {
        STARTNO = sTARTNO;
    }

}
