/*
 * Computes 16-bit CRCs two ways. crc_cal_16 and crc_cal_itt take hex strings, bit-reverse each
 * input byte through reverse (which round-trips via convertHexToBinary and binaryToHex), and
 * bit-reverse each byte of the final value. CrcCompute takes raw bytes MSB first with CRC_DFE_POLY
 * and returns a short. IntToUint keeps running values within 16 bits.
 */
package com.seltarix.icm.icmlib.utils;

public class CRC_Cal {
	static short CRC_DFE_POLY = (short)0x8005;

	/**
	 * Four bits per digit, with a short leading group as the first digit: "101101" gives "2" then
	 * "d", i.e. "2d". An empty string gives an empty result.
	 */
	public static String binaryToHex(String str) {
		StringBuffer result = new StringBuffer();
		int k = str.length() % 4;
		if (k != 0) {
			String binaryStr = str.substring(0, k);
			result.append(Integer.toHexString(Integer.parseInt(binaryStr, 2)));
			str = str.substring(k);
		}
		int l = str.length() / 4;
		for (int i = 0; i < l; i++) {
			String subStr = str.substring(i * 4, (i + 1) * 4);
			result.append(Integer.toHexString(Integer.parseInt(subStr, 2)));
		}
		return result.toString();
	}

	/**
	 * Bit-reverses at full width: "01" becomes "00000001", reversed "10000000", returned as "80".
	 * On a parse failure the result is an empty string.
	 */
	public static String reverse(String hex_str) {
		String bin_str = "";
		String result = "";
		try {
			bin_str = convertHexToBinary(hex_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < bin_str.length(); i++)
			result = new StringBuffer(bin_str).reverse().toString();
		return binaryToHex(result);
	}

	public static int crc_cal_16(String data, int len) {
		int crc = 0, j;
		int c, a, b;
		short data_bit = 0;
		// Two hex digits per byte, so a trailing odd digit is ignored. The value is XORed with
		// 0x8005 once if its top bit was set and again if the data bit is set.
		for (c = 0; c < data.length() / 2; c++) {
			String codeHex = data.substring(c * 2, c * 2 + 2);
			codeHex = CRC_Cal.reverse(codeHex);
			try {
				data_bit = (short) Integer.parseInt(codeHex, 16);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			for (j = 0x80; j != 0; j /= 2) {
				if ((crc & 0x8000) != 0) {
					a = crc * 2;
					a = a ^ 0x8005;
				} else
					a = crc * 2;
				if ((data_bit & j) != 0)
					b = a ^ 0x8005;
				else
					b = a;
				crc = IntToUint(b);
			}
		}
		// Each byte is bit-reversed in place: 0x0001 gives "0001", low "01" becomes "80", high
		// stays "00", so 0x0080 is returned.
		String result = Integer.toHexString(crc);
		switch (result.length()) {
		case 1:
			result = "000" + result;
			break;
		case 2:
			result = "00" + result;
			break;
		case 3:
			result = "0" + result;
			break;
		}
		String result_L = result.substring(2, 4);
		result_L = CRC_Cal.reverse(result_L);
		String result_H = result.substring(0, 2);
		result_H = CRC_Cal.reverse(result_H);
		result = result_H + result_L;
		return Integer.parseInt(result, 16);
	}

	/**
	 * Same steps as crc_cal_16 with 0x1021 in place of 0x8005.
	 */
	public static int crc_cal_itt(String data, int len) {
		int crc = 0, j;
		int c, a, b;
		short data_bit = 0;
		for (c = 0; c < data.length() / 2; c++) {
			String codeHex = data.substring(c * 2, c * 2 + 2);
			codeHex = CRC_Cal.reverse(codeHex);
			try {
				data_bit = (short) Integer.parseInt(codeHex, 16);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			for (j = 0x80; j != 0; j /= 2) {
				if ((crc & 0x8000) != 0) {
					a = crc * 2;
					a = a ^ 0x1021;
				} else
					a = crc * 2;
				if ((data_bit & j) != 0)
					b = a ^ 0x1021;
				else
					b = a;
				crc = IntToUint(b);
			}
		}
		String result = Integer.toHexString(crc);
		switch (result.length()) {
		case 1:
			result = "000" + result;
			break;
		case 2:
			result = "00" + result;
			break;
		case 3:
			result = "0" + result;
			break;
		}
		String result_L = result.substring(2, 4);
		result_L = CRC_Cal.reverse(result_L);
		String result_H = result.substring(0, 2);
		result_H = CRC_Cal.reverse(result_H);
		result = result_H + result_L;
		return Integer.parseInt(result, 16);
	}

	public static String convertHexToBinary(String hex) {
		// Pads on the left to four bits per digit, so "0A" gives "00001010".
		String bin = Long.toBinaryString(Long.parseLong(hex, 16));
		int length = hex.length() * 4;
		StringBuffer buffer = new StringBuffer();
		int len = length - bin.length();
		for (int i = 1; i <= len; i++) {
			buffer.append("0");
		}
		return buffer.toString() + bin;
	}

	// Bitwise CRC over the first nLength bytes, MSB first, using CRC_DFE_POLY
	public static short CrcCompute( byte[] data, int nLength)
	{
		byte nData;
		short wCRC = 0x0000;
		int i;

		for (i = 0; i < nLength; i++)
			{
			nData = data[i];
			int nLoop;
			for (nLoop = 0; nLoop < 8; nLoop++)
				{
				// Tests bit 7 of the CRC high byte XOR the current data byte; the result is cast
				// to short, so values from 0x8000 up come back negative.
				if ((((byte) (wCRC >> 8) ^ (nData & 0x00FF)) & 0x0080) > 0)
					wCRC = (short) (((0x00FFFF & (wCRC)) << 1) ^ CRC_DFE_POLY);
				else
					wCRC = (short) ((0x00FFFF & (wCRC)) << 1);
				nData <<= 1;
				}
			}
		return wCRC;
	}
	
	public static int IntToUint(int n) {
		int m;
		m = n & 0xffff;
		return (m);
	}
	
}
