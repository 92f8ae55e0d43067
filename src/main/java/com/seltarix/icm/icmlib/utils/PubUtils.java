package com.seltarix.icm.icmlib.utils;

import com.seltarix.icm.nczyxy.util.HandleData;

import java.math.BigDecimal;

/** Hex, number and money helpers of the card library (hex text is upper case). */
public class PubUtils {

	public static byte[] StrToHex(String hex) {
		hex = hex.replace(" ", "");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String HexTostr(byte[] b) {
		return HexTostr(b, b.length);
	}

	public static String HexTostr(byte[] b, int len) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < len; i++) {
			s.append(String.format("%02X", b[i] & 0xFF));
		}
		return s.toString();
	}

	public static String ByteArrayToHex(byte[] b) {
		return HexTostr(b);
	}

	/** The hex of the text's ASCII bytes. */
	public static String StringToHex(String ascii) {
		return HexTostr(ascii.getBytes());
	}

	public static byte[] BCD2Bytes(String s) {
		return StrToHex(s.length() % 2 == 0 ? s : "0" + s);
	}

	/** v as zero-padded hex of the given number of digits: (7, 2) gives "07", as a one-byte Lc. */
	public static String PaddingHexintToString(int v, int digits) {
		return String.format("%0" + digits + "X", v);
	}

	public static int HexToInt(String hex) {
		return Integer.parseInt(hex.trim(), 16);
	}

	public static String int2Hex(int v) {
		return Integer.toHexString(v).toUpperCase();
	}

	public static String long2Hex(long v) {
		return String.format("%04X", v);
	}

	/** Yuan text as cents in the format given ("%012d", "%014d" or "%08x"). */
	public static String FormatCash(String yuan, String fmt) {
		long cents = new BigDecimal(yuan.trim()).movePointRight(2).longValue();
		return String.format(fmt, cents).toUpperCase();
	}

	public static String FormatCash(String yuan) {
		return FormatCash(yuan, "%012d");
	}

	public static String MoneyFormat(String money, int radix) {
		return HandleData.MoneyFormat(money, radix);
	}

	/** A one-byte tag, a one-byte length and the hex value. */
	public static String TLV_HEX(String tag, String value) {
		return tag + PaddingHexintToString(value.length() / 2, 2) + value;
	}

	/** The status word in the last two bytes of a reply of len bytes. */
	public static int GetDeviceStateResponse(byte[] data, int len) {
		if (len < 2) return 0;
		return ((data[len - 2] & 0xFF) << 8) | (data[len - 1] & 0xFF);
	}
}
