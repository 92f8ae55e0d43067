/*
 * Produces random upper-case hex strings from SecureRandom bytes, two characters per byte, or 16
 * characters by default.
 */
package com.hb.hce.util;

import java.security.SecureRandom;

public class RandomHex {
	public static String randomHex() {
		return randomHex(8);
	}

	public static String randomHex(int cnt) {
		if (cnt <= 0)
			return "";
		SecureRandom ran = new SecureRandom();
		byte[] buf = new byte[cnt];
		ran.nextBytes(buf);
		
		return HandleData.bytesToHexString1(buf);
	}
}
