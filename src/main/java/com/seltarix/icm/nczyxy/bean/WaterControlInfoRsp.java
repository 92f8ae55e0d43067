/*
 * Serializable response built on BaseInfo, carrying fee amount, fee unit and position name as
 * strings. Results come in two independent forms: RETCODE, and the pair resultCode and resultMsg.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class WaterControlInfoRsp extends BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Separate from resultCode. Setting either one leaves the other unchanged.
	 */
	private String RETCODE;
	/**
	 * The amount stays a string, so any arithmetic needs a parse by the caller.
	 */
	private String FEEAMT;
	private String FEEUNIT;
	private String POSNAME;
	private String resultCode;
	private String resultMsg; // 结果信息

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

	public String getFEEAMT() {
		return FEEAMT;
	}

	public void setFEEAMT(String fEEAMT) {
		FEEAMT = fEEAMT;
	}

	public String getFEEUNIT() {
		return FEEUNIT;
	}

	public void setFEEUNIT(String fEEUNIT) {
		FEEUNIT = fEEUNIT;
	}

	public String getPOSNAME() {
		return POSNAME;
	}

	public void setPOSNAME(String pOSNAME) {
		POSNAME = pOSNAME;
	}

}
