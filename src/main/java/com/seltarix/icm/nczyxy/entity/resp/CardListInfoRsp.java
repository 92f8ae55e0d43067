/*
 * Holds a reply code and a RESLIST of CardInfo on top of BaseInfo. The class is declared
 * Serializable with a fixed serialVersionUID of 1L, so its stream identity is not recomputed when
 * members are edited.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.BaseInfo;
import com.seltarix.icm.nczyxy.bean.CardInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 关联卡列表信息
 *
 */
public class CardListInfoRsp extends BaseInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String RETCODE;
    private List<CardInfo> RESLIST;
    public List<CardInfo> getRESLIST()
    {
        return RESLIST;
    }
    public void setRESLIST(List<CardInfo> rESLIST)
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
