/*
 * Holds three ID and name pairs, for a room, a building and an area, as strings on top of
 * BaseInfo. AreaListRep uses this one type in its area, building and room lists, so which pairs an
 * entry fills depends on the list and on whoever builds it. Unset pairs read as null.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.BaseInfo;

import java.io.Serializable;

/**
 * 区域、楼栋、房间信息
 */
public class AreaInfoRep extends BaseInfo implements Serializable
{

    /**
     * IDs are kept as strings, so compare them with equals, not by numeric value.
     */
    private String ROOMID;

    private String ROOMNAME;

    private String BUILDID;

    private String BUILDNAME;

    private String AREAID;

    private String AREANAME;

    public String getROOMID()
    {
        return ROOMID;
    }

    public void setROOMID(String rOOMID)
    {
        ROOMID = rOOMID;
    }

    public String getROOMNAME()
    {
        return ROOMNAME;
    }

    public void setROOMNAME(String rOOMNAME)
    {
        ROOMNAME = rOOMNAME;
    }

    public String getBUILDID()
    {
        return BUILDID;
    }

    public void setBUILDID(String bUILDID)
    {
        BUILDID = bUILDID;
    }

    public String getBUILDNAME()
    {
        return BUILDNAME;
    }

    public void setBUILDNAME(String bUILDNAME)
    {
        BUILDNAME = bUILDNAME;
    }

    public String getAREAID()
    {
        return AREAID;
    }

    public void setAREAID(String aREAID)
    {
        AREAID = aREAID;
    }

    public String getAREANAME()
    {
        return AREANAME;
    }

    public void setAREANAME(String aREANAME)
    {
        AREANAME = aREANAME;
    }

}
