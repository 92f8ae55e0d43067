/*
 * Holds one merchant account result as strings: a return code and message, then the merchant's
 * number, name, MASTERNAME, telephone, bank name and account, MNGMFEERATE, settlement days,
 * description, balance, ORGID and ORGNAME. Unlike the utility classes, it neither extends BaseInfo
 * nor implements Serializable, and it does no parsing or checking.
 */
package com.seltarix.icm.nczyxy.entity.resp;

public class ZxAccountInfoResq {
	/**
	 * RETCODE and RETMSG sit beside the data fields rather than in a wrapper, so a caller reads
	 * the status and the account from one object.
	 */
	private String RETCODE;
	private String RETMSG;
	private String MERCHANTNO;
	private String MERCHANTNAME;
	private String MASTERNAME;
	private String TELEPHONE;
	private String MERCHANTBANKNAME;
	/**
	 * The account is held as a String, so any leading zeros in it survive.
	 */
	private String MERCHANTBANKACCT;
	private String MNGMFEERATE;
	private String SETTLEMENTDAYS;
	private String DESCRIPTION;
	/**
	 * BALANCE, like SETTLEMENTDAYS and MNGMFEERATE, is text: numeric use needs parsing, and null
	 * means the value was never set.
	 */
	private String BALANCE;
	private String ORGID;
	private String ORGNAME;

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String RETCODE) {
		this.RETCODE = RETCODE;
	}

	public String getRETMSG() {
		return RETMSG;
	}

	public void setRETMSG(String RETMSG) {
		this.RETMSG = RETMSG;
	}

	public String getMERCHANTNO() {
		return MERCHANTNO;
	}

	public void setMERCHANTNO(String MERCHANTNO) {
		this.MERCHANTNO = MERCHANTNO;
	}

	public String getMERCHANTNAME() {
		return MERCHANTNAME;
	}

	public void setMERCHANTNAME(String MERCHANTNAME) {
		this.MERCHANTNAME = MERCHANTNAME;
	}

	public String getMASTERNAME() {
		return MASTERNAME;
	}

	public void setMASTERNAME(String MASTERNAME) {
		this.MASTERNAME = MASTERNAME;
	}

	public String getTELEPHONE() {
		return TELEPHONE;
	}

	public void setTELEPHONE(String TELEPHONE) {
		this.TELEPHONE = TELEPHONE;
	}

	public String getMERCHANTBANKNAME() {
		return MERCHANTBANKNAME;
	}

	public void setMERCHANTBANKNAME(String MERCHANTBANKNAME) {
		this.MERCHANTBANKNAME = MERCHANTBANKNAME;
	}

	public String getMERCHANTBANKACCT() {
		return MERCHANTBANKACCT;
	}

	public void setMERCHANTBANKACCT(String MERCHANTBANKACCT) {
		this.MERCHANTBANKACCT = MERCHANTBANKACCT;
	}

	public String getMNGMFEERATE() {
		return MNGMFEERATE;
	}

	public void setMNGMFEERATE(String MNGMFEERATE) {
		this.MNGMFEERATE = MNGMFEERATE;
	}

	public String getSETTLEMENTDAYS() {
		return SETTLEMENTDAYS;
	}

	public void setSETTLEMENTDAYS(String SETTLEMENTDAYS) {
		this.SETTLEMENTDAYS = SETTLEMENTDAYS;
	}

	public String getDESCRIPTION() {
		return DESCRIPTION;
	}

	public void setDESCRIPTION(String DESCRIPTION) {
		this.DESCRIPTION = DESCRIPTION;
	}

	public String getBALANCE() {
		return BALANCE;
	}

	public void setBALANCE(String BALANCE) {
		this.BALANCE = BALANCE;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String ORGID) {
		this.ORGID = ORGID;
	}

	public String getORGNAME() {
		return ORGNAME;
	}

	public void setORGNAME(String ORGNAME) {
		this.ORGNAME = ORGNAME;
	}
}
