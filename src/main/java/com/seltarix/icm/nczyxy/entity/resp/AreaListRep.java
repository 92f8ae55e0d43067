/*
 * Holds one reply with a RETCODE, RETMSG and COUNT, three lists of AreaInfoRep for areas,
 * buildings and rooms, and four electricity and money figures stored as text. The class does no
 * arithmetic on the figures and does not tie COUNT to any list size; each list and value holds
 * only what was set.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.BaseInfo;

import java.util.ArrayList;

/**
 * 区域、楼栋、房间列表及电量信息
 */
public class AreaListRep extends BaseInfo
{
    private String RETCODE;

    private String RETMSG;

    private String COUNT;

    /**
     * The lists are typed ArrayList rather than List, so each setter accepts only an ArrayList or
     * a subclass of it; the stored reference is shared with the caller, not copied.
     */
    private ArrayList<AreaInfoRep> AREALIST;

    private ArrayList<AreaInfoRep> BUILDLIST;

    private ArrayList<AreaInfoRep> ROOMLIST;

    /**
     * The four money and electricity values are strings; parse them, and expect null when absent,
     * before any sum or comparison.
     */
    private String RESIDUEELEC;// 剩余电量

    private String OUTMONEY;// 支出金额

    private String PRICE;// 电价

    private String INMONEY;// 充值金额

    public String getINMONEY()
    {
        return INMONEY;
    }

    public void setINMONEY(String iNMONEY)
    {
        INMONEY = iNMONEY;
    }

    public String getPRICE()
    {
        return PRICE;
    }

    public void setPRICE(String pRICE)
    {
        PRICE = pRICE;
    }

    public String getOUTMONEY()
    {
        return OUTMONEY;
    }

    public void setOUTMONEY(String oUTMONEY)
    {
        OUTMONEY = oUTMONEY;
    }

    public String getRESIDUEELEC()
    {
        return RESIDUEELEC;
    }

    public void setRESIDUEELEC(String rESIDUEELEC)
    {
        RESIDUEELEC = rESIDUEELEC;
    }

    public ArrayList<AreaInfoRep> getROOMLIST()
    {
        return ROOMLIST;
    }

    public void setROOMLIST(ArrayList<AreaInfoRep> rOOMLIST)
    {
        ROOMLIST = rOOMLIST;
    }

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

    public String getCOUNT()
    {
        return COUNT;
    }

    public void setCOUNT(String cOUNT)
    {
        COUNT = cOUNT;
    }

    public ArrayList<AreaInfoRep> getAREALIST()
    {
        return AREALIST;
    }

    public void setAREALIST(ArrayList<AreaInfoRep> aREALIST)
    {
        AREALIST = aREALIST;
    }

    public ArrayList<AreaInfoRep> getBUILDLIST()
    {
        return BUILDLIST;
    }

    public void setBUILDLIST(ArrayList<AreaInfoRep> bUILDLIST)
    {
        BUILDLIST = bUILDLIST;
    }

}
