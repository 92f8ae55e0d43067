/*
 * Bundles one command string with its list of accepted reply statuses and an index; all three can
 * be set and none is checked.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.util.List;

/**
 * 命令
 */
public class CAPDU
{

	/**
	 * apdu
	 */
	private String apdu;
	
	/**
	 * 期望响应状态
	 */
	private List<String> expSW;

	/**
	 * apdu序列
	 */
	private int apduIndex;

	public String getApdu() {
		return apdu;
	}

	public void setApdu(String apdu) {
		this.apdu = apdu;
	}

	public List<String> getExpSW() {
		return expSW;
	}

	public void setExpSW(List<String> expSW) {
		this.expSW = expSW;
	}

	/**
	 * An unset index reads as 0, unlike apdu and expSW, which read as null.
	 */
	public int getApduIndex() {
		return apduIndex;
	}

	public void setApduIndex(int apduIndex) {
		this.apduIndex = apduIndex;
	}
	
	
}
