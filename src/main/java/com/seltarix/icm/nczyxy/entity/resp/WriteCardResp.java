/*
 * Holds a single RspnInfo, the only content of this write-card response.
 */
package com.seltarix.icm.nczyxy.entity.resp;

public class WriteCardResp {

	private RspnInfo rspnInfo;

	public RspnInfo getRspnInfo() {
		return rspnInfo;
	}

	public void setRspnInfo(RspnInfo rspnInfo) {
		this.rspnInfo = rspnInfo;
	}
}
