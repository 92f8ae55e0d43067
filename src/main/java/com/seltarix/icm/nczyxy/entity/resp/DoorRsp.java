/*
 * Holds a reply of eleven strings: CODEID, VALIDDATE, VISITORNAME, RETCODE, RETMSG, DEPTNAME,
 * QRCODE, ENDTIME, VISITORPOWER, CARPOWER and CARPERIOD. The fields are declared in scattered
 * spots among the accessors, which Java allows because methods can use a field declared later in
 * the class. Nothing here parses the dates or the power values.
 */
package com.seltarix.icm.nczyxy.entity.resp;

public class DoorRsp
{
    /**
     * 码ID
     */
    private String CODEID;

    public String getCODEID()
    {
        return CODEID;
    }

    public void setCODEID(String cODEID)
    {
        CODEID = cODEID;
    }

    public String getVALIDDATE()
    {
        return VALIDDATE;
    }

    public void setVALIDDATE(String vALIDDATE)
    {
        VALIDDATE = vALIDDATE;
    }

    public String getVISITORNAME()
    {
        return VISITORNAME;
    }

    public void setVISITORNAME(String vISITORNAME)
    {
        VISITORNAME = vISITORNAME;
    }

    /**
     * VALIDDATE and ENDTIME are both plain text; this class does not compare them or check that
     * either is a date.
     */
    private String VALIDDATE;

    private String VISITORNAME;

    private String RETCODE;

    private String RETMSG;

    private String DEPTNAME;

    private String QRCODE;

    private String ENDTIME;

    private String VISITORPOWER;

    private String CARPOWER;// 车辆出店权限;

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

    public String getDEPTNAME()
    {
        return DEPTNAME;
    }

    public void setDEPTNAME(String dEPTNAME)
    {
        DEPTNAME = dEPTNAME;
    }

    public String getQRCODE()
    {
        return QRCODE;
    }

    public void setQRCODE(String qRCODE)
    {
        QRCODE = qRCODE;
    }

    public String getENDTIME()
    {
        return ENDTIME;
    }

    public void setENDTIME(String eNDTIME)
    {
        ENDTIME = eNDTIME;
    }

    public String getVISITORPOWER()
    {
        return VISITORPOWER;
    }

    public void setVISITORPOWER(String vISITORPOWER)
    {
        VISITORPOWER = vISITORPOWER;
    }

    public String getCARPOWER()
    {
        return CARPOWER;
    }

    public void setCARPOWER(String cARPOWER)
    {
        CARPOWER = cARPOWER;
    }

    @Override
    public String toString()
    {
        // Prints seven fields, CODEID through QRCODE, and a null field prints as null. ENDTIME,
        // VISITORPOWER, CARPOWER and CARPERIOD do not appear, so logs built from this string leave
        // them out.
        return "DoorRsp [CODEID=" + CODEID + ", VALIDDATE=" + VALIDDATE + ", VISITORNAME=" + VISITORNAME + ", RETCODE="
                + RETCODE + ", RETMSG=" + RETMSG + ", DEPTNAME=" + DEPTNAME + ", QRCODE=" + QRCODE + "]";
    }

    // 车辆通行时段
    private String CARPERIOD;

    public String getCARPERIOD()
    {
        return CARPERIOD;
    }

    public void setCARPERIOD(String cARPERIOD)
    {
        CARPERIOD = cARPERIOD;
    }

}
