/*
 * Holds a reply code, a message, a REFRESHDATE string and a HashMap from string keys to string
 * values.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.util.HashMap;

/**
 * 错误码
 */
public class ErrorCodeInfoRsp
{
    private String RETCODE;

    private String RETMSG;

    private String REFRESHDATE;

    /**
     * As a HashMap, RESLIST keeps no order, allows a null key and holds one value per key, so a
     * repeated key keeps the last value put; the setter accepts only a HashMap.
     */
    private HashMap<String, String> RESLIST;

    public String getREFRESHDATE()
    {
        return REFRESHDATE;
    }

    public void setREFRESHDATE(String rEFRESHDATE)
    {
        REFRESHDATE = rEFRESHDATE;
    }

    public String getRETMSG()
    {
        return RETMSG;
    }

    public void setRETMSG(String rETMSG)
    {
        RETMSG = rETMSG;
    }

    public HashMap<String, String> getRESLIST()
    {
        return RESLIST;
    }

    public void setRESLIST(HashMap<String, String> rESLIST)
    {
        RESLIST = rESLIST;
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
