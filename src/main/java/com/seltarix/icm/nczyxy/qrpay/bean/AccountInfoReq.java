/*
 * Serializable request holder carrying a customer number and a mobile string, each kept as given
 * by plain getters and setters with no checks.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

public class AccountInfoReq implements Serializable{
	private String CUSTNO;
	private String MOBILE;
	public String getCUSTNO() {
		return CUSTNO;
	}
	public void setCUSTNO(String cUSTNO) {
		CUSTNO = cUSTNO;
	}
	public String getMOBILE() {
		return MOBILE;
	}
	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}
}
