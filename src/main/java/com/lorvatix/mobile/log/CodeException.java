/*
 * Checked exception that carries an integer code as well as the message; SipCryptor throws it with
 * its ERROR_ constants.
 */
package com.lorvatix.mobile.log;

/**
 * 安全键盘的错误：带错误码的受检异常
 */
public class CodeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public CodeException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
