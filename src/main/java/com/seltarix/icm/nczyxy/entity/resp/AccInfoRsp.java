/*
 * Extends UserInfo with one RETCODE string for a login reply; the code values listed in the field
 * comment are not checked here.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.UserInfo;

/**
 * 登录返回信息
 *
 */
public class AccInfoRsp extends UserInfo
{
    private static final long serialVersionUID = -6520407043110979702L;
     /**返回码 0 成功 1 失败 100密码错误并提示次数  
       100 - 116 错误码+密码错误提示次数小于5
     **/
    private String RETCODE ;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE)
    {
        RETCODE = rETCODE;
    }
}
