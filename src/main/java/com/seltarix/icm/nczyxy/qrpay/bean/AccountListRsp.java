/*
 * Serializable response holder pairing a return code with RESLIST, a list of string-to-string maps
 * whose keys this class does not define.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AccountListRsp  implements Serializable{
	private static final long serialVersionUID = 1L;
    private List<Map<String, String>> RESLIST;
    private String RETCODE;
	public List<Map<String, String>> getRESLIST() {
		return RESLIST;
	}
	/**
	 * Stores the list reference it receives, so the caller and this object share the same list.
	 */
	public void setRESLIST(List<Map<String, String>> rESLIST) {
		RESLIST = rESLIST;
	}
	public String getRETCODE() {
		return RETCODE;
	}
	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}
	
}
