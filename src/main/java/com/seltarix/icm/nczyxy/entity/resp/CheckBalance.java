/*
 * Holds a balance reply on top of BaseInfo: RETCODE, RETMSG, COBANKACCTNO and three amounts,
 * ACCAMT, ACCFREEZEAMT and ACCTOTALAMT. Each value is a string that is stored and returned as
 * given; the class computes nothing and checks no relation among the amounts.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.BaseInfo;

import java.io.Serializable;

/**
 * 余额查询返回信息
 *
 */
public class CheckBalance extends BaseInfo implements Serializable
{
    private static final long serialVersionUID = 8762415948095852274L;
    
    private String RETCODE;
    private String RETMSG;
    private String COBANKACCTNO;
    /**
     * The amounts are text, so a caller must parse them and handle null before any arithmetic;
     * BigDecimal, for example, keeps the decimal digits exact.
     */
    private String ACCAMT;
    private String ACCFREEZEAMT;
    private String ACCTOTALAMT;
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
    public String getCOBANKACCTNO()
    {
        return COBANKACCTNO;
    }
    public void setCOBANKACCTNO(String cOBANKACCTNO)
    {
        COBANKACCTNO = cOBANKACCTNO;
    }
    public String getACCAMT()
    {
        return ACCAMT;
    }
    public void setACCAMT(String aCCAMT)
    {
        ACCAMT = aCCAMT;
    }
    public String getACCFREEZEAMT()
    {
        return ACCFREEZEAMT;
    }
    public void setACCFREEZEAMT(String aCCFREEZEAMT)
    {
        ACCFREEZEAMT = aCCFREEZEAMT;
    }
    public String getACCTOTALAMT()
    {
        return ACCTOTALAMT;
    }
    public void setACCTOTALAMT(String aCCTOTALAMT)
    {
        ACCTOTALAMT = aCCTOTALAMT;
    }
    
    

}
