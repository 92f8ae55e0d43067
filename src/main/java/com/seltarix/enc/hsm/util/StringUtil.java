/*
 * String helpers for hex length prefixes, padding, URL encoding and byte XOR. getTagLengthValue
 * and getHexValueLength share one length rule; only getTagLengthValue appends the value after the
 * prefix.
 */
package com.seltarix.enc.hsm.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtil {

	/**
	 * 获取标签长度值.将给定的值的字节个数、值拼接到一起，拼接时，如果字节个数数字大于127，则通过TLV方式计算，如果小于128则只显示字节长度值，最后将此拼接作为最终值返回
	 *
	 * @param value 参数
	 * @return 返回参数
	 */
	public static String getTagLengthValue(String value) {

		if (value == null)
			return null;
		/**解码 得到原始长度**/
		int dicimal = Integer.valueOf(value.length() / 2);
		/**转换为16进制**/
		String hexLength = new BigInteger(dicimal + "").toString(16).toUpperCase();
		// An odd hex digit count gets a leading zero, so the length field is always whole bytes.
		if (hexLength.length() % 2 != 0) {
			hexLength = "0" + hexLength;
		}
		// Example: a 400-character value is 200 bytes, hex C8, giving 81C8. A 600-character value
		// is 300 bytes, hex 12C padded to 012C, giving 82012C. Below 128 bytes the bare length is
		// used.
		if (dicimal >= 128 && dicimal <= 255) {
			hexLength = "81" + hexLength;
		} else if (dicimal >= 256) {
			hexLength = "82" + hexLength;
		}

		/**标签长度和值合并**/
		return hexLength + value;
	}

	public static boolean notNull(String str) {

		return str != null && !"".equals(str.trim());
	}

	public static String fillLeft(Object input, int max, String complete) {
		String rz;
		if (complete == null)
			complete = " ";

		rz = input.toString();
		// When the input already has max characters or more, minus is zero or negative and the
		// input is returned unchanged. A multi-character complete string is added once per missing
		// character, so the result can exceed max.
		int minus = max - rz.toString().length();
		for (int i = 0; i < minus; i++) {
			rz = complete + rz;
		}

		return rz;
	}

	public static String fillRight(Object input, int max, String complete) {
		String rz;
		if (complete == null)
			complete = " ";

		// A null input is treated as empty here, so fillRight(null, 3, "0") yields "000".
		if (input == null) {
			input = "";
		}
		rz = input.toString();

		int minus = max - rz.toString().length();
		for (int i = 0; i < minus; i++) {
			rz = rz + complete;
		}

		return rz;
	}

	/**
	 * @param src 字符串
	 * @param enc 编码
	 * @return 编码后的字符串
	 * @Description: 使用 java.net.URLEncoder 编码字符串，编码失败则返回原字符串
	 * @Title:encode
	 */
	public static String encode(String src, String enc) {
		try {
			return URLEncoder.encode(src, enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return src;
	}

	/**
	 * @param src 字符串
	 * @param enc 编码
	 * @return 解码后的字符串
	 * @Description: 使用java.net.URLDecoder解码字符串，解码失败则返回原字符串
	 * @Title:decode
	 */
	public static String decode(String src, String enc) {
		try {
			return URLDecoder.decode(src, enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return src;
	}

	public static String getHexValueLength(String value) throws Exception {
		if (value == null)
			return null;
		// Integer division means an odd-length value does not count its last character.
		int dicimal = Integer.valueOf(value.length() / 2);

		String hexLength = new BigInteger(dicimal + "").toString(16).toUpperCase();
		if (hexLength.length() % 2 != 0) {
			hexLength = "0" + hexLength;
		}
		if (dicimal >= 128 && dicimal <= 255) {
			hexLength = "81" + hexLength;
		} else if (dicimal >= 256) {
			hexLength = "82" + hexLength;
		}
		return hexLength;
	}

	/**
	 * @param hex
	 * @return String
	 * @Description: 补齐 hex字符串，如果是奇数个则在左边补齐一个0，构造成偶数个。否则不补
	 */
	public static String fillHex(String hex) {

		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}

		return hex;
	}

	/**
	 * @param integer
	 * @param fill    是否在为奇数位时补齐一个0
	 * @return String
	 * @Description: 将10进制的整型进行16进制转换
	 */
	public static String int2Hex(int integer, boolean fill) {
		// toHexString gives lowercase digits, and a negative int gives its eight-digit two's
		// complement form.
		String hex = Integer.toHexString(integer);
		if (fill) {
			hex = fillHex(hex);
		}
		return hex;
	}

	/**
	 * @param hex
	 * @return int
	 * @Description: 将16进制字符串转换为整型
	 */
	public static int hex2int(String hex) {
		int i = Integer.parseInt(hex, 16);
		return i;
	}

	/**
	 * @param b1
	 * @param b2
	 * @return byte[]
	 * @Description: 字节流异或运算
	 */
	public static byte[] XOR(byte[] b1, byte[] b2) {

		// The result takes b1's length, so b2 must be at least as long; any extra bytes of b2 are
		// ignored.
		byte[] result = new byte[b1.length];

		for (int i = 0, size = result.length; i < size; i++) {
			result[i] = (byte) (b1[i] ^ b2[i]);
		}

		return result;
	}
}
