/*
 * Holds a reply code, a message and a RESLIST of CertTypeInfo entries. Nothing here ties the list
 * to the code, so a failure reply may still carry a list, or none.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.util.List;

/**
 * 证书类型返回信息
 *
 */
public class CertTypeRsp
{
    private static final long serialVersionUID = -6520407043110979702L;

    // 0 成功 1 失败 -1 账户不存在
    private String RETCODE;

    private String RETMSG;

    /**
     * RESLIST reads null until it is set, so check it before iterating.
     */
    private List<CertTypeInfo> RESLIST;

    public List<CertTypeInfo> getRESLIST()
    {
        return RESLIST;
    }

    public void setRESLIST(List<CertTypeInfo> rESLIST)
    {
        RESLIST = rESLIST;
    }

    public String getRETMSG()
    {
        return RETMSG;
    }

    public void setRETMSG(String rETMSG)
    {
        RETMSG = rETMSG;
    }

    public String getRETCODE()
    {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE)
    {
        RETCODE = rETCODE;
    }

    
}
