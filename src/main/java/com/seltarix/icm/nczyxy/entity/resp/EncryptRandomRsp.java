/*
 * Carries a RspnInfo together with a card number and an encrypted random value, both strings,
 * stored as given.
 */
package com.seltarix.icm.nczyxy.entity.resp;

/**
 * 获取加密随机数
 *
 */
public class EncryptRandomRsp
{
    private RspnInfo rspnInfo;

    private String cardNo;

    /**
     * enCardRandom is held as the text received; this class neither decrypts it nor checks its
     * length.
     */
    private String enCardRandom;// 加密随机数

    /**
     * @return the rspnInfo
     */
    public RspnInfo getRspnInfo()
    {
        return rspnInfo;
    }

    /**
     * @param rspnInfo
     *            the rspnInfo to set
     */
    public void setRspnInfo(RspnInfo rspnInfo)
    {
        this.rspnInfo = rspnInfo;
    }

    public String getCardNo()
    {
        return cardNo;
    }

    public void setCardNo(String cardNo)
    {
        this.cardNo = cardNo;
    }

    public String getEnCardRandom()
    {
        return enCardRandom;
    }

    public void setEnCardRandom(String enCardRandom)
    {
        this.enCardRandom = enCardRandom;
    }

}
