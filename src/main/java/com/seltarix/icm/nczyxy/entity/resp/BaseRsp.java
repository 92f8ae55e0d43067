/*
 * Holds a single RETCODE string; under JavaBeans naming, getRETCODE names the property RETCODE,
 * because its first two letters are upper case.
 */
package com.seltarix.icm.nczyxy.entity.resp;

/**
 * 基础返回信息
 * 
 */
public class BaseRsp
{
    /**返回码**/
    private String RETCODE;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE)
    {
        RETCODE = rETCODE;
    }
}
