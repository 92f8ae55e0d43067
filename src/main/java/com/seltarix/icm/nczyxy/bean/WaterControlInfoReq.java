/*
 * Serializable request built on BaseInfo. The user id and the station number are each held in two
 * independent fields, one camelCase and one uppercase, and setting one field of a pair never
 * updates the other.
 */
package com.seltarix.icm.nczyxy.bean;

import java.io.Serializable;

public class WaterControlInfoReq extends BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId; // 用户ID
	private String USERID; // 用户ID
	private String STATIONNO;// 站点
	private String stationNo;// 站点
	/**
	 * Plain value with no link to the user or station fields.
	 */
	private String ORGID;

	public String getUserId() {
		return userId;
	}

	public String getStationNo() {
		return stationNo;
	}

	public void setStationNo(String stationNo) {
		this.stationNo = stationNo;
	}

	public String getSTATIONNO() {
		return STATIONNO;
	}

	public void setSTATIONNO(String sTATIONNO) {
		STATIONNO = sTATIONNO;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public String getORGID() {
		return ORGID;
	}

	public void setORGID(String oGRID) {
		ORGID = oGRID;
	}

}
