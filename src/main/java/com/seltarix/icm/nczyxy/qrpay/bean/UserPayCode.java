/*
 * Row that the xUtils database annotations map to the table USER_PAY_CODE. Each record holds one
 * pay code with its account code, expiry date and an index used to show codes together. Its
 * columns match UnipayUserPayCode, but it lives in a separate table.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 
 * Name: 云闪付二维码
 */
@Table(name = "USER_PAY_CODE")
public class UserPayCode {

	/**
	 * autoGen means the database assigns this key when a row is inserted.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;

	/** 账号ID */
	@Column(name = "ACC_CODE")
	private String accCode;

	/** 付款码 */
	@Column(name = "PAY_CODE")
	private String payCode;

	/** 失效日期 */
	@Column(name = "DEAD_DATE")
	private String deadDate;
	
	/** 付款码索引, 用在"合并"显示付款码 */
	@Column(name = "CODE_INDEX")
	private long codeIndex;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccCode() {
		return accCode;
	}

	public void setAccCode(String accCode) {
		this.accCode = accCode;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getDeadDate() {
		return deadDate;
	}

	public void setDeadDate(String deadDate) {
		this.deadDate = deadDate;
	}
	
	/**
	 * A long column, so the index is stored as an integer rather than text.
	 */
	public long getCodeIndex() {
		return codeIndex;
	}

	public void setCodeIndex(long codeIndex) {
		this.codeIndex = codeIndex;
	}

	@Override
	public String toString() {
		// The output includes the pay code value itself.
		return "UserPayCode [id=" + id + ", accCode=" + accCode + ", payCode=" + payCode + ", deadDate=" + deadDate
				+ ", codeIndex=" + codeIndex + "]";
	}

}
