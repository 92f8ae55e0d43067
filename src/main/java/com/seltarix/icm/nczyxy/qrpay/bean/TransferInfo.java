/*
 * Serializable record for one transfer entry: a transaction date plus the counterparty's name,
 * code and organization name. All are strings with no format checks. TransferInfoRsp carries a
 * list of these.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

public class TransferInfo implements Serializable{
	private static final long serialVersionUID = -8222348534093782389L;
	/**
	 * The date stays a string in whatever format the producer supplies, so any comparison on it is
	 * textual.
	 */
	private String TRANDATE;
	private String COMPECUSTNAME;
	private String COMPECUSTCODE;
	private String COMPECUSTORGNAME;
	public String getTRANDATE() {
		return TRANDATE;
	}
	public void setTRANDATE(String tRANDATE) {
		TRANDATE = tRANDATE;
	}
	public String getCOMPECUSTNAME() {
		return COMPECUSTNAME;
	}
	public void setCOMPECUSTNAME(String cOMPECUSTNAME) {
		COMPECUSTNAME = cOMPECUSTNAME;
	}
	public String getCOMPECUSTCODE() {
		return COMPECUSTCODE;
	}
	public void setCOMPECUSTCODE(String cOMPECUSTCODE) {
		COMPECUSTCODE = cOMPECUSTCODE;
	}
	public String getCOMPECUSTORGNAME() {
		return COMPECUSTORGNAME;
	}
	public void setCOMPECUSTORGNAME(String cOMPECUSTORGNAME) {
		COMPECUSTORGNAME = cOMPECUSTORGNAME;
	}
	
}
