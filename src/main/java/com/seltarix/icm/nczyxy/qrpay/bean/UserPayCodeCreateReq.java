/*
 * Serializable request for creating pay codes that carries an account code id and a QR index. Both
 * are strings, so the index is not checked as a number here.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

/**   
 * Name: 生成付款码
 */
public class UserPayCodeCreateReq implements Serializable {
	private String acodeId;
	private String qrIndex;
	public String getAcodeId() {
		return acodeId;
	}
	public void setAcodeId(String acodeId) {
		this.acodeId = acodeId;
	}
	public String getQrIndex() {
		return qrIndex;
	}
	public void setQrIndex(String qrIndex) {
		this.qrIndex = qrIndex;
	}
	
}
