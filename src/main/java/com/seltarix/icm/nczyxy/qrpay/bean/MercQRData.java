/*
 * Holds the fields read from a scanned QR code: raw text, an amount flag and amount, a payment
 * type, a merchant order number, a merchant name, and two further code strings. Every value except
 * the boolean flag is a plain string. Nothing here parses or checks a value; whatever calls the
 * setters fills them in.
 */
package com.seltarix.icm.nczyxy.qrpay.bean;

import java.io.Serializable;

/**
 * 扫描二维码，成功解析之后的数据类
 */
public class MercQRData implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable after the class is recompiled,
	 * instead of relying on a computed one.
	 */
	private static final long serialVersionUID = -8733893936213818087L;

	private String qrcodeZx;
	private String qrcode;
	public String getQrcodeZx() {
		return qrcodeZx;
	}

	public void setQrcodeZx(String qrcodeZx) {
		this.qrcodeZx = qrcodeZx;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	/** 二维码原始数据 */
	private String rawData;

	/** 是否含金额标记, true: 包含金额 */
	private boolean hasAmount;

	/** 支付类型 */
	private String pid;

	/** 商户订单号，主扫时且二维码含金额时返回 */
	private String mercNo;

	/** 金额 */
	private String amount;

	/** 商户名 */
	private String mercName;

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	/**
	 * Reads false until set, so a freshly built instance reports a code without an amount.
	 */
	public boolean isHasAmount() {
		return hasAmount;
	}

	public void setHasAmount(boolean hasAmount) {
		this.hasAmount = hasAmount;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMercNo() {
		return mercNo;
	}

	public void setMercNo(String mercNo) {
		this.mercNo = mercNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMercName() {
		return mercName;
	}

	public void setMercName(String mercName) {
		this.mercName = mercName;
	}

	@Override
	public String toString() {
		// qrcodeZx is not printed, so of the two code strings only qrcode shows in logged output.
		return "MercQRData [rawData=" + rawData + ", hasAmount=" + hasAmount + ", pid=" + pid + ", mercNo=" + mercNo
				+ ", amount=" + amount + ", mercName=" + mercName + ", qrcode=" + qrcode + "]";
	}


}
