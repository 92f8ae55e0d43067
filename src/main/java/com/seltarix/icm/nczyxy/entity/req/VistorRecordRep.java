/*
 * Holds one reply with two record lists, LIST of VistorRecordInfoRep and RESLIST of RecordCarRsp,
 * beside the RETCODE, RETMSG and COUNT strings; nothing here checks or fills them.
 */
package com.seltarix.icm.nczyxy.entity.req;

import com.seltarix.icm.nczyxy.bean.BaseInfo;
import com.seltarix.icm.nczyxy.entity.resp.RecordCarRsp;

import java.util.List;

/**
 * 访客记录 和车辆进出场记录
 */
public class VistorRecordRep extends BaseInfo
{
    private String RETCODE;

    private String RETMSG;

    /**
     * COUNT is text, not a number, so a caller must parse it and handle null, which is its value
     * until setCOUNT runs.
     */
    private String COUNT;

    private List<VistorRecordInfoRep> LIST;

    private List<RecordCarRsp> RESLIST;

    public List<RecordCarRsp> getRESLIST()
    {
        return RESLIST;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show through the
     * getter.
     */
    public void setRESLIST(List<RecordCarRsp> rESLIST)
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

    public List<VistorRecordInfoRep> getLIST()
    {
        return LIST;
    }

    public void setLIST(List<VistorRecordInfoRep> lIST)
    {
        LIST = lIST;
    }

}
