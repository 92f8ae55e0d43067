/*
 * Collects the values of one card write request as plain strings: a load number, a type, a TAC, a
 * status, an amount and two counters, each set and read through bean accessors.
 */
package com.seltarix.icm.nczyxy.entity.req;

public class WriteCardReq {
	
	/**
	 * 加载编号
	 */
	private String loadNo;
	
	/**
	 * 交易类型
	 */
	private String accountType;

	/**
	 * TAC码
	 */
	private String tac;

	/**
	 * 状态
	 */
	private String status;
	
	/**
	 * 金额
	 */
	private String amount;
	
	/**
	 * consumeNum and rechargeNum are stored like the other fields, but toString leaves them out.
	 */
	private String consumeNum;
	
	private String rechargeNum;

	public String getConsumeNum() {
		return consumeNum;
	}

	public void setConsumeNum(String consumeNum) {
		this.consumeNum = consumeNum;
	}

	public String getRechargeNum() {
		return rechargeNum;
	}

	public void setRechargeNum(String rechargeNum) {
		this.rechargeNum = rechargeNum;
	}

	public String getLoadNo() {
		return loadNo;
	}

	public void setLoadNo(String loadNo) {
		this.loadNo = loadNo;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getTac() {
		return tac;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		// Joins the five labelled fields in declaration order, and a null field prints as null;
		// for example, with only loadNo set to 7 it gives WriteCardReq [loadNo=7,
		// accountType=null, tac=null, status=null, amount=null].
		return "WriteCardReq [loadNo=" + loadNo + ", accountType="
				+ accountType + ", tac=" + tac + ", status=" + status
				+ ", amount=" + amount + "]";
	}
	
}
