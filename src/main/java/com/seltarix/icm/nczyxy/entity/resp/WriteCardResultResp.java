/*
 * Bundles a CAPDUS object, a BusRspn and an int finishFlag into one result; finishFlag reads 0 and
 * both objects read null until set.
 */
package com.seltarix.icm.nczyxy.entity.resp;

public class WriteCardResultResp {

	private CAPDUS capdus;

	private BusRspn busRspn;

	private int finishFlag;

	public BusRspn getBusRspn() {
		return busRspn;
	}

	public void setBusRspn(BusRspn busRspn) {
		this.busRspn = busRspn;
	}

	public int getFinishFlag() {
		return finishFlag;
	}

	public void setFinishFlag(int finishFlag) {
		this.finishFlag = finishFlag;
	}

	public CAPDUS getCapdus() {
		return capdus;
	}

	public void setCapdus(CAPDUS capdus) {
		this.capdus = capdus;
	}

}
