/*
 * Serializable response wrapper holding a return code, a return message and a list of TransferInfo
 * entries.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;
import java.util.List;

public class TransferInfoRsp  implements Serializable{
	private String RETCODE;
	private String RETMSG;
	/**
	 * Stays null until set, and the setter keeps the given list itself rather than a copy.
	 */
	private List<TransferInfo> LIST;
	public String getRETCODE() {
		return RETCODE;
	}
	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}
	public String getRETMSG() {
		return RETMSG;
	}
	public void setRETMSG(String rETMSG) {
		RETMSG = rETMSG;
	}
	public List<TransferInfo> getLIST() {
		return LIST;
	}
	public void setLIST(List<TransferInfo> lIST) {
		LIST = lIST;
	}
	
}
