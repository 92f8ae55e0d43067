/*
 * Holds a load trade reply: a RETCODE and a resCode, a transNo, a RspnInfo, a result script, and
 * loadNo, orderNo, addAmount and payInfo. Values are stored and returned as given; the class
 * neither links the two codes nor parses the amount.
 */
package com.seltarix.icm.nczyxy.entity.resp;

/**
 * 电子现金圈存交易返回信息
 *
 */
public class ECLOADTradeResp
{
    /**
     * 返回码
     **/
    private String RETCODE;
    
    /**
     * 后台返回码
     */
    private String resCode;
    
    /**
     * 交易序列号
     */
    private String transNo;
    
    /**
     * rspnInfo is an object, not text, so toString prints it through its own toString, or as null.
     */
    private RspnInfo rspnInfo;
    
    /**
     * 脚本
     */
    private String result;
    
    /**
     * 加载编号
     */
    private String loadNo;
    
    /**
     * 订单号
     */
    private String orderNo;
    
    /**
     * 加载金额
     */
    private String addAmount;
    
    /**
     * 支付信息
     */
    private String payInfo;


    public String getRETCODE()
    {
        return RETCODE;
    }

    public void setRETCODE(String rETCODE)
    {
        RETCODE = rETCODE;
    }

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public RspnInfo getRspnInfo() {
		return rspnInfo;
	}

	public void setRspnInfo(RspnInfo rspnInfo) {
		this.rspnInfo = rspnInfo;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getLoadNo() {
		return loadNo;
	}

	public void setLoadNo(String loadNo) {
		this.loadNo = loadNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getAddAmount() {
		return addAmount;
	}

	public void setAddAmount(String addAmount) {
		this.addAmount = addAmount;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	@Override
	public String toString() {
		// Covers the six fields from rspnInfo to payInfo. RETCODE, resCode and transNo are not
		// printed, so check them separately when reading logs.
		return "ECLOADTradeResp [rspnInfo=" + rspnInfo + ", result=" + result
				+ ", loadNo=" + loadNo + ", orderNo=" + orderNo
				+ ", addAmount=" + addAmount + ", payInfo=" + payInfo + "]";
	}
	
	
}
