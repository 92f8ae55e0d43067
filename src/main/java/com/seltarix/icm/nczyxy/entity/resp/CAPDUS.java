/*
 * Wraps one list of CAPDU commands; the setter stores the caller's list reference itself.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.util.List;

public class CAPDUS {
	
	private List<CAPDU> capduList;

	public List<CAPDU> getCapduList() {
		return capduList;
	}

	public void setCapduList(List<CAPDU> capduList) {
		this.capduList = capduList;
	}
}
