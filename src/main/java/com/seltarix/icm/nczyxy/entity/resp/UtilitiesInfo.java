/*
 * Holds one utilities usage or purchase record as plain strings: meter totals and current use, the
 * usage date and unit, the area, building and room it belongs to, and a transaction amount with
 * its purchase time. UtilitiesRecordRep carries a list of these records, and nothing here parses
 * or checks the values.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import com.seltarix.icm.nczyxy.bean.BaseInfo;

import java.io.Serializable;

/**
 * Serializable is declared on this class itself, and every field here is a String, so all of them
 * can be written by Java serialization.
 */
public class UtilitiesInfo extends BaseInfo implements Serializable {
	private String CURSUM;//当前总量
	private String MDNAME;//表号
	private String CURUSED;//当前使用量
	private String USEDATE;//使用时间
	private String USEUNIT;//用水单位
	private String AREANAME;//小区名称
	private String BUILDNAME;//楼宇名称
	private String ROOMNAME;//业主房号名称
	/**
	 * Amounts and times are kept as text, so any arithmetic or date handling needs parsing by the
	 * caller.
	 */
	private String TRANAMT;//交易金额
	private String BUYTIME;//购买时间

	public String getUSEUNIT() {
		return USEUNIT;
	}

	public void setUSEUNIT(String USEUNIT) {
		this.USEUNIT = USEUNIT;
	}

	public String getCURSUM() {
		return CURSUM;
	}

	public void setCURSUM(String CURSUM) {
		this.CURSUM = CURSUM;
	}

	public String getMDNAME() {
		return MDNAME;
	}

	public void setMDNAME(String MDNAME) {
		this.MDNAME = MDNAME;
	}

	public String getCURUSED() {
		return CURUSED;
	}

	public void setCURUSED(String CURUSED) {
		this.CURUSED = CURUSED;
	}

	public String getUSEDATE() {
		return USEDATE;
	}

	public void setUSEDATE(String USEDATE) {
		this.USEDATE = USEDATE;
	}

	public String getAREANAME() {
		return AREANAME;
	}

	public void setAREANAME(String AREANAME) {
		this.AREANAME = AREANAME;
	}

	public String getBUILDNAME() {
		return BUILDNAME;
	}

	public void setBUILDNAME(String BUILDNAME) {
		this.BUILDNAME = BUILDNAME;
	}

	public String getROOMNAME() {
		return ROOMNAME;
	}

	public void setROOMNAME(String ROOMNAME) {
		this.ROOMNAME = ROOMNAME;
	}

	public String getTRANAMT() {
		return TRANAMT;
	}

	public void setTRANAMT(String TRANAMT) {
		this.TRANAMT = TRANAMT;
	}

	public String getBUYTIME() {
		return BUYTIME;
	}

	public void setBUYTIME(String BUYTIME) {
		this.BUYTIME = BUYTIME;
	}
}
