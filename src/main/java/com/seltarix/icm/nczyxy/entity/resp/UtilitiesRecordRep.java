/*
 * Wraps a list of UtilitiesInfo records with a return code, a message and a count, all kept as
 * strings.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.BaseInfo;

import java.util.List;

public class UtilitiesRecordRep extends BaseInfo {
	/**
	 * RESLIST stays null until it is set, and COUNT is separate text that is not checked against
	 * the list's size.
	 */
	private List<UtilitiesInfo> RESLIST;
	private String RETCODE;
	private String RETMSG;
	private String COUNT;

	public List<UtilitiesInfo> getRESLIST() {
		return RESLIST;
	}

	public void setRESLIST(List<UtilitiesInfo> RESLIST) {
		this.RESLIST = RESLIST;
	}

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

	public String getCOUNT() {
		return COUNT;
	}

	public void setCOUNT(String COUNT) {
		this.COUNT = COUNT;
	}
}
