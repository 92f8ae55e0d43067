/*
 * Serializable result of pay code creation: a RspnInfo status object, an invalid-time string and a
 * list of QRCode entries. QRCode is not imported, so it resolves from this same package.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import com.seltarix.icm.nczyxy.entity.resp.RspnInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * Name: 生成付款码
 */

public class UserPayCodeCreateRsp implements Serializable{
	private RspnInfo rspnInfo;
	/**
	 * Stored as given; nothing here parses it into a date.
	 */
	private String invalidTime;
	private List<QRCode> codeList;
	
	public RspnInfo getRspnInfo() {
		return rspnInfo;
	}
	public void setRspnInfo(RspnInfo rspnInfo) {
		this.rspnInfo = rspnInfo;
	}
	public String getInvalidTime() {
		return invalidTime;
	}
	public void setInvalidTime(String invalidTime) {
		this.invalidTime = invalidTime;
	}
	
	public List<QRCode> getCodeList() {
		return codeList;
	}
	public void setCodeList(List<QRCode> codeList) {
		this.codeList = codeList;
	}
	
}
