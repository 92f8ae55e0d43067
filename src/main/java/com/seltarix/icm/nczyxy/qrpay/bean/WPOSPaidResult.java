/*
 * Serializable payment result holding settlement time, order amount, settled amount and a user id.
 * The amounts are strings, so they keep the exact text received with no numeric conversion.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

/**
 * Name: 微刷余额 支付结果
 */
public class WPOSPaidResult implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -1449813777475848640L;

	/**
	 * 结算时间
	 */
	private String settleTime;

	/** 订单金额 */
	private String orderAmount;

	/** 交易金额 */
	private String settleAmount;

	/** userId */
	private String userId;
	

	public String getSettleTime() {
		return settleTime;
	}

	public void setSettleTime(String settleTime) {
		this.settleTime = settleTime;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getSettleAmount() {
		return settleAmount;
	}

	public void setSettleAmount(String settleAmount) {
		this.settleAmount = settleAmount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
