/*
 * Pairs a CAPDUS command batch with a BusRspn value; both start as null and are only stored and
 * returned, never inspected here.
 */
package com.seltarix.icm.nczyxy.entity.resp;

/**
 * 转接射频卡 写命令 能否更新成功业务
 */
public class AppManagementResp {
	
	/**
	 * 命令
	 */
	private CAPDUS capdus;
	
	private BusRspn busRspn;

	public CAPDUS getCapdus() {
		return capdus;
	}

	public void setCapdus(CAPDUS capdus) {
		this.capdus = capdus;
	}

	public BusRspn getBusRspn() {
		return busRspn;
	}

	public void setBusRspn(BusRspn busRspn) {
		this.busRspn = busRspn;
	}

}
