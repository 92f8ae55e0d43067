/*
 * Converts between hex text, byte arrays, shorts and ints, and formats cent amounts as decimal
 * yuan strings. Multi-byte numbers are read and written big-endian, high byte first. Several
 * methods go through the hex form: backBytes and getHexRandom(int) build a hex string and decode
 * it with hexString2Bytes, while hex2Int and HexToInt decode hex and then hand the bytes to
 * bytes2Int. All members are static and keep no state.
 */
package com.seltarix.icm.nczyxy.util;

import android.util.Log;

import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * 说明：字符串,字符，数据，字节数组，进制转换处理
 */
public class HandleData {
	/**
	 * 两个hex字符合成一个字节
	 * @param src0 接受参数一
	 * @param src1 接受参数二
	 * @return
	 */
	public static byte uniteBytes(byte src0, byte src1) {
		// Byte.decode turns each ASCII hex digit into a value from 0 to 15, so '1' and 'A' give 1
		// and 10. A non-hex character throws NumberFormatException.
		byte b0 = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		// The shift moves the first digit into the high nibble and leaves the low nibble zero, so
		// the XOR below works as an OR: 0x10 ^ 0x0A = 0x1A.
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		byte ret = (byte) (b0 ^ b1);
		return ret;
	}
	/**
	 * hex 转byte
	 * @param b 接受hex查分byte
	 * @return
	 */
	public static byte[] hexString2Bytes(String b) {
		byte[] ret = null;
		if(b != null){
			// Two characters make one byte. With an odd length the last character is dropped, so
			// "ABC" gives the single byte 0xAB. A null string returns null.
			ret = new byte[b.length() / 2];
		byte[] tmp = b.getBytes();
			for (int i = 0; i < b.length() / 2; i++) {
				ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
			}
		}
		return ret;
	}
	/**
	 *   字节数组按位取反
	 * @param str
	 * @return
	 */
	public static byte[] backBytes(byte[] str){

		StringBuffer sb=new StringBuffer();
		//遍历字节数组
		for(int i=0;i<str.length;i++){
			// The ~ works on the byte widened to int. A non-negative byte gives eight hex digits
			// (0x0F gives fffffff0), and a negative byte gives a short string (0xFF gives 0,
			// printed "0"). The branches below keep the last two digits or pad to two, giving f0
			// and 00.
			String hex=Integer.toHexString(~str[i]);
			if (hex.length() > 2) {
				hex = hex.substring(hex.length() - 2, hex.length());
			} else {
				if (hex.length() < 2) {
					hex = "0" + hex;
				}
			}
			sb.append(hex);
		}
		// The two-digit pieces are joined and decoded back, so the output has the input's length.
		// An empty array gives an empty array.
		return HandleData.hexString2Bytes(sb.toString());
	}
	/**
	 *  Bytes转换成hex
	 * @param src
	 * @return
	 */
	public static String bytes2HexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		String str=null;
		if (src != null) {
			// Both null and empty input return null, never an empty string.
			if (src.length <= 0) {
				return null;
			}
			char[] buffer = new char[2];
			for (int i = 0; i < src.length; i++) {
				// The >>> works on the sign-extended int, and the mask keeps only the high nibble,
				// so 0xF1 gives 'f' then '1'. After uppercasing, {0x0A, 0xF1} gives "0AF1".
				buffer[0] = Character.forDigit(((src[i]) >>> 4) & 15, 16);
				buffer[1] = Character.forDigit(((src[i]) & 15), 16);
				stringBuilder.append(buffer);
			}
			str=stringBuilder.toString().toUpperCase() ;
		}
			return str;
	}

	public static String HexTostr(byte b[]){
		String tmp;
		String trace="";
			if(b.length==0){
				return "";
			}else{
				for (int i=0;i<b.length;i++) {
					// Unlike bytes2HexString, this gives lowercase output and returns "" for empty
					// input. The & 0xff makes 0xFF read as 255, giving "ff". Single digits are
					// padded, so 0x05 gives "05".
					tmp = Integer.toString(b[i] & 0xff,16);
					if (tmp.length() != 2) {
						tmp = "0" + tmp;
					}
					trace = trace + tmp;
			 }
		}
			return trace;
	}

	/**
	 * byte转换成数字
	 * @param bytes
	 * @return
	 */
	public static int[] bytes2Ints(byte[] bytes){
		int[] arr = new int[bytes.length];
		if (bytes != null && bytes.length > 0) {
			char[] buffer = new char[2];
			for (int i = 0; i < bytes.length; i++) {
				StringBuilder stringBuilder = new StringBuilder();
				buffer[0] = Character.forDigit(((bytes[i]) >>> 4) & 15, 16);
				buffer[1] = Character.forDigit(((bytes[i]) & 15), 16);
				stringBuilder.append(buffer);
				// The two hex digits are parsed as decimal, so 0x25 gives 25, not 37. A nibble
				// above 9, as in 0x1A, makes parseInt throw NumberFormatException. An empty array
				// returns null.
				arr[i]  = Integer.parseInt(stringBuilder.toString());
			}
		}else{
			arr = null;
		}

		return arr;
	}

	/**
	 * hex转int
	 * @param bytes
	 * @return
	 */
	public static int hex2Int(String bytes){
		// For example, "01F4" becomes {0x01, 0xF4} and then 500. Text that yields more than four
		// bytes (ten or more characters) gives 0.
		byte[] hex = hexString2Bytes(bytes);
		int n = bytes2Int(hex);
		return n;
	}

	/**
	 * byte转int
	 * @param b
	 * @return
	 */
	public static int bytes2Int(byte[] b) {
		int int1 = 0;
		// Bytes are read big-endian, with the first byte highest. Arrays longer than four bytes
		// return 0.
		if (b.length <= 4) {
			if(b.length == 1) {
				int1 = b[0] &0xFF;

			} else if(b.length == 2) {
				int1 =  (b[1] & 0xFF) |
						((b[0] & 0xFF ) << 8);
			}else if(b.length == 3) {
				int1 =  (b[2] & 0xFF)   |
						((b[1] & 0xFF ) << 8) |
						((b[0] & 0xFF) << 16);
			}else{
				// In the four-byte case the top bit of b[0] becomes the sign bit, so {0xFF, 0xFF,
				// 0xFF, 0xFF} gives -1.
				int1 = (b[3] & 0xFF)    |
						((b[2] & 0xFF) << 8)  |
						((b[1] & 0xFF) << 16) |
						( b[0] << 24);
			}
		}
		return int1;
	}

	/**
	 * short 转byte[]
	 * @param shorts
	 * @return
	 */
	public static byte[] shorts2Bytes(short[] shorts) {
		byte[] b=null;
		if(shorts!=null) {
			 b = new byte[shorts.length * 2];
			for (int i = 0; i < shorts.length; i++) {
				// Each short fills two slots in a row, high byte first, so {0x0102, 0x0304} gives
				// {1, 2, 3, 4}. A null array returns null.
				System.arraycopy(short2Bytes(shorts[i]), 0, b, i * 2, 2);
			}
		}
		return b;
	}

	/**
	 * byte[] 转 short[]
	 * @param data
	 * @return
	 */

	public static short[] bytes2Shorts(byte[] data) {
		int n = 0;
		if (data.length % 2 != 0) {
			n = data.length + 0;
		} else {
			n = data.length / 2;
		}
		short[] shorts = new short[n];
		int m = 0;
		// Pairs are read high byte first. With an odd length the last byte is copied alone into a
		// zeroed pair and becomes the high byte, so a trailing 0x05 gives 0x0500.
		for (int i = 0; i < data.length; i += 2) {
			byte[] databyte = new byte[2];
			if (data.length - i < 2) {
				System.arraycopy(data, i, databyte, 0, data.length - i);
			} else {
				System.arraycopy(data, i, databyte, 0, 2);
			}
			shorts[m] = bytes2Short(databyte);
			if (m < n) {
				m++;
			}
		}
		return shorts;
	}

	/**
	 * short转byte[]
	 * @param s
	 * @return
	 */

	public static byte[] short2Bytes(short s) {
		byte[] rs=new byte[2];
		for (int i = 0; i < 1; i++) {
			// The loop runs once and stores the high byte, then the low byte: 0x1234 gives {0x12,
			// 0x34}.
			rs[i] = (byte) (s >> 8);
			rs[i + 1] = (byte) (s);
		}
		return rs;
	}
	public static short bytes2Short(byte[] data)  {
		// A one-byte array returns that byte sign-extended, so 0xFF gives -1. Otherwise the first
		// two bytes are combined big-endian and any later bytes are ignored.
		return (data.length < 2&&data!=null) ? data[0] : (short) (((data[0] & 0xff) << 8) | (data[1] & 0xff));
	}


	public static String getHexRandom() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			// (int)(Math.random()*255) falls between 0 and 254, so each pair is 00 to fe. Sixteen
			// bytes give 32 lowercase hex characters.
			String hex = Integer.toHexString((int) (Math.random() * 255));
			String Hex = null;
			if (hex.length() < 2) {
				Hex = "0" + hex;
			} else
				Hex = hex;
			sb.append(Hex);
		}
		return sb.toString();
	}


	public static byte[] getHexRandom(int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			String hex = Integer.toHexString((int) (Math.random() * 255));
			String Hex = null;
			if (hex.length() < 2) {
				Hex = "0" + hex;
			} else
				Hex = hex;
			sb.append(Hex);
		}

		// This builds length random bytes through their hex form. A zero or negative length gives
		// an empty array.
		return HandleData.hexString2Bytes(sb.toString());
	}

	/**
	 *  金额由分转换为元
	 * @param money
	 * @param radix
	 * @return
	 */
	public static String MoneyFormat(String money, int radix){
		String sm = null;
		// The amount is in cents, given in the stated radix. "1F4" in radix 16 is 500, and
		// that gives "5.00".
		int m = Integer.parseInt(money, radix);

		Log.d("PUB UTILS", "long money = " + m);
		// valueOf(m, 2) treats m as the unscaled value with two decimals, which divides it by 100
		// exactly. Text that does not parse, or falls outside int range, throws
		// NumberFormatException on the line before.
		sm = BigDecimal.valueOf(m, 2).toPlainString();
		BigDecimal bd = new BigDecimal(sm);
		// The value already has scale 2, so HALF_UP rounding changes no digit. A negative amount
		// such as "-1F4" gives "-5.00".
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

		return bd.toPlainString();
	}

	/**
	 * 进制转换
	 * @param data
	 * @param leng
	 * @return
	 */
	public static String int2Hex(int data,int leng){
		// Keeps the lowest leng hex digits and pads with zeros on the left: (300, 2) gives "12c"
		// and then "2c", and (10, 4) gives "000a". A negative value starts as the eight digits of
		// its two's-complement form.
		String str = Integer.toHexString(data);
		if(str.length() > leng){
			str = str.substring(str.length() - leng);
		}
		while(str.length() < leng){
			str = "0" + str;
		}

		return str;
	}
	/**
	 * hex 转int
	 * @param str
	 * @return
	 */
	public static int HexToInt(String str) {
		
		 // Takes the same path as hex2Int: hex is decoded to bytes, which bytes2Int then reads
		 // big-endian.
		 return bytes2Int(hexString2Bytes(str));
	}
	
	 public static byte[] chars2Bytes(char[] chars) {
	        Charset cs = Charset.forName("UTF-8");
	        CharBuffer cb = CharBuffer.allocate(chars.length);
	        // put leaves the position at the end of the full buffer. The flip below moves it back
	        // to zero, so encode reads every char instead of none.
	        cb.put(chars);
	        ((Buffer) cb).flip();
	        // UTF-8 encoding gives a non-ASCII char several bytes, so out can be longer than
	        // chars.
	        ByteBuffer bb = cs.encode(cb);
	        byte[] out = new byte[bb.remaining()];
	        bb.get(out);
	        return out;
	    }
	
}
