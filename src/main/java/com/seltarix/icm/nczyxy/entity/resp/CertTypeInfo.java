/*
 * Pairs a certificate type name with its ID as two strings; CertTypeRsp keeps a list of these in
 * RESLIST.
 */
package com.seltarix.icm.nczyxy.entity.resp;

/**
 * 证件列表
 *
 */
public class CertTypeInfo
{
    private String CERTYPENAME;

    private String CERTYPEID;

    public String getCERTYPENAME()
    {
        return CERTYPENAME;
    }

    public void setCERTYPENAME(String cERTYPENAME)
    {
        CERTYPENAME = cERTYPENAME;
    }

    public String getCERTYPEID()
    {
        return CERTYPEID;
    }

    public void setCERTYPEID(String cERTYPEID)
    {
        CERTYPEID = cERTYPEID;
    }

}
