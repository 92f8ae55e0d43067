/*
 * Serializable response holder for a customer name, an organization id and name, and a return
 * code, all plain strings. Each value is stored and returned unchanged.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

public class AccountInfoRsp implements Serializable{
	private static final long serialVersionUID = 1L;
	private String CUSTNAME;
	private String ORGID;
	private String ORGNAME;
	private String RETCODE;
	public String getCUSTNAME() {
		return CUSTNAME;
	}
	public void setCUSTNAME(String cUSTNAME) {
		CUSTNAME = cUSTNAME;
	}
	public String getORGID() {
		return ORGID;
	}
	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}
	public String getORGNAME() {
		return ORGNAME;
	}
	public void setORGNAME(String oRGNAME) {
		ORGNAME = oRGNAME;
	}
	
	public String getRETCODE() {
		return RETCODE;
	}
	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}
	@Override
	public String toString() {
		// RETCODE is left out of this text, so logged output shows only the name and organization
		// fields.
		return "AccountInfoRsp [CUSTNAME=" + CUSTNAME + ", ORGID=" + ORGID + ", ORGNAME=" + ORGNAME + "]";
	}
}
