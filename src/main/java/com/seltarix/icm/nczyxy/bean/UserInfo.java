/*
 * Holds one account's profile as serializable string fields: identity and certificate data, mobile
 * and nickname, account state, bank and card account values, message and new-app counters, and
 * app-version file details. Every member is a plain getter or setter with no checks or conversion,
 * so counts and sizes stay strings that callers must parse. A field that was never set reads as
 * null. The only exception is pageType, which starts with a value.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * Fixed at 1, so Java serialization accepts previously written instances after fields are
	 * added or removed. Such fields are simply left unset.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * Java serialization matches fields by these exact names. Renaming one means earlier
	 * serialized data no longer fills it.
	 */
	private String PHOTOPATH;
	private String ACCCODE;
	private String ACCID;// 客户id
	private String CERTTYPEID;// 证件类型
	private String CERTTYPENAME;
	private String CERTNO;// 证件号码
	private String NICKNAME;// 真实姓名
	private String ACCNAME;// 手机号
	private String MOBILE;
	private String ACCSTATE; // 状态
	private String SEX; // 性别
	/**
	 * This count is kept as a string. Callers converting it must handle null or non-numeric text.
	 */
	private String INFONUM; // 资讯条数
	private String NEWAPPNUM;// 新应用个数
	private String APPVERSIONFILE; // 版本号
	private String FILENAME; // 文件地址
	/**
	 * Stored as a string like the other numeric values, and never parsed or validated here.
	 */
	private String FILELENGTH;// 文件大小
	private String VERSIONNAME;// 版本別名

	private String ACCOUNTOL; // 帐号
	private String ACCOUNTCLS1;// 在线卡
	private String ACCOUNTCLS3;// 离线卡
	private String BANKACCOUNT;// 开户银行

	/**
	 * Separate from CERTTYPEID and CERTNO. Setting one pair never updates the other, so code
	 * reading both must fill both.
	 */
	private String UPCERTTYPEID;// 证件类型
	private String UPCERTNO;// 证件号码
	
	private String BANKACCOUNTNAME;// 标准的银行名称
	/**
	 * CERTYPENAME is a distinct field from CERTTYPENAME above, with its own getter and setter. The
	 * two never share a value.
	 */
	private String CERTYPENAME;
	private String ORGID;
	
	/**
	 * This is the only initialized field, so getPageType returns "default" rather than null until
	 * setPageType is called. Passing null to the setter clears it.
	 */
	private String pageType = "default";
	
	public String getBANKACCOUNTNAME() {
		return BANKACCOUNTNAME;
	}

	public void setBANKACCOUNTNAME(String bANKACCOUNTNAME) {
		BANKACCOUNTNAME = bANKACCOUNTNAME;
	}

	public String getCERTYPENAME() {
		return CERTYPENAME;
	}

	public void setCERTYPENAME(String cERTYPENAME) {
		CERTYPENAME = cERTYPENAME;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oRGID) {
		ORGID = oRGID;
	}

	public String getUPCERTTYPEID() {
		return UPCERTTYPEID;
	}

	public void setUPCERTTYPEID(String uPCERTTYPEID) {
		UPCERTTYPEID = uPCERTTYPEID;
	}

	public String getUPCERTNO() {
		return UPCERTNO;
	}

	public void setUPCERTNO(String uPCERTNO) {
		UPCERTNO = uPCERTNO;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getACCOUNTOL() {
		return ACCOUNTOL;
	}

	public void setACCOUNTOL(String aCCOUNTOL) {
		ACCOUNTOL = aCCOUNTOL;
	}

	public String getACCOUNTCLS1() {
		return ACCOUNTCLS1;
	}

	public void setACCOUNTCLS1(String aCCOUNTCLS1) {
		ACCOUNTCLS1 = aCCOUNTCLS1;
	}

	public String getACCOUNTCLS3() {
		return ACCOUNTCLS3;
	}

	public void setACCOUNTCLS3(String aCCOUNTCLS3) {
		ACCOUNTCLS3 = aCCOUNTCLS3;
	}

	public String getBANKACCOUNT() {
		return BANKACCOUNT;
	}

	public void setBANKACCOUNT(String bANKACCOUNT) {
		BANKACCOUNT = bANKACCOUNT;
	}

	public String getFILENAME() {
		return FILENAME;
	}

	public void setFILENAME(String fILENAME) {
		FILENAME = fILENAME;
	}

	public String getFILELENGTH() {
		return FILELENGTH;
	}

	public void setFILELENGTH(String fILELENGTH) {
		FILELENGTH = fILELENGTH;
	}

	public String getVERSIONNAME() {
		return VERSIONNAME;
	}

	public void setVERSIONNAME(String vERSIONNAME) {
		VERSIONNAME = vERSIONNAME;
	}

	public String getAPPVERSIONFILE() {
		return APPVERSIONFILE;
	}

	public void setAPPVERSIONFILE(String aPPVERSIONFILE) {
		APPVERSIONFILE = aPPVERSIONFILE;
	}

	public String getNEWAPPNUM() {
		return NEWAPPNUM;
	}

	public void setNEWAPPNUM(String nEWAPPNUM) {
		NEWAPPNUM = nEWAPPNUM;
	}

	public String getACCID() {
		return ACCID;
	}

	public void setACCID(String aCCID) {
		ACCID = aCCID;
	}

	public String getCERTTYPEID() {
		return CERTTYPEID;
	}

	public void setCERTTYPEID(String cERTTYPEID) {
		CERTTYPEID = cERTTYPEID;
	}

	public String getCERTTYPENAME() {
		return CERTTYPENAME;
	}

	public void setCERTTYPENAME(String cERTTYPENAME) {
		CERTTYPENAME = cERTTYPENAME;
	}

	public String getCERTNO() {
		return CERTNO;
	}

	public void setCERTNO(String cERTNO) {
		CERTNO = cERTNO;
	}

	public String getNICKNAME() {
		return NICKNAME;
	}

	public void setNICKNAME(String nICKNAME) {
		NICKNAME = nICKNAME;
	}

	public String getMOBILE() {
		return MOBILE;
	}

	public void setMOBILE(String mOBILE) {
		MOBILE = mOBILE;
	}

	public String getACCSTATE() {
		return ACCSTATE;
	}

	public void setACCSTATE(String aCCSTATE) {
		ACCSTATE = aCCSTATE;
	}

	public String getACCNAME() {
		return ACCNAME;
	}

	public void setACCNAME(String aCCNAME) {
		ACCNAME = aCCNAME;
	}

	public String getSEX() {
		return SEX;
	}

	public void setSEX(String sEX) {
		SEX = sEX;
	}

	public String getPHOTOPATH() {
		return PHOTOPATH;
	}

	public void setPHOTOPATH(String pHOTOPATH) {
		PHOTOPATH = pHOTOPATH;
	}

	public String getACCCODE() {
		return ACCCODE;
	}

	public void setACCCODE(String aCCCODE) {
		ACCCODE = aCCCODE;
	}
	
	/**
	 * Returns the raw count string set by setINFONUM, or null if it was never set.
	 */
	public String getINFONUM() {
		return INFONUM;
	}
	public void setINFONUM(String iNFONUM) {
		INFONUM = iNFONUM;
	}
	
	

}
