/*
 * Adds two strings, TERMNO and HDSERIAL, to the BaseInfo fields; the class is declared
 * Serializable and holds no logic.
 */
package com.seltarix.icm.nczyxy.entity.req;

import com.seltarix.icm.nczyxy.bean.BaseInfo;

import java.io.Serializable;

/**
 * 分体式密码键盘银行卡信息
 *
 */
public class ZxAccountInfo extends BaseInfo implements Serializable
{
    private String  TERMNO ;
    
    private String HDSERIAL;

    public String getTERMNO()
    {
        return TERMNO;
    }

    public void setTERMNO(String tERMNO)
    {
        TERMNO = tERMNO;
    }

    public String getHDSERIAL()
    {
        return HDSERIAL;
    }

    public void setHDSERIAL(String hDSERIAL)
    {
        HDSERIAL = hDSERIAL;
    }
    

}
