/*
 * Byte-level helpers for APDU-style data. They convert between byte arrays and hex text, and
 * between bytes and shorts, ints and longs in fixed byte orders. They also make random bytes,
 * append the two-byte trailer, pad and space hex strings, and wrap Java serialization and date
 * parsing. getHexRandomByte and backByte build hex text and decode it with HexString2Bytes, which
 * parses each pair through uniteBytes. The only shared state is the trailer array and one
 * SecureRandom.
 */
package com.hb.hce.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HandleData {
		
	/**
	 * These are the status bytes appended by bytearray21; this class only reads them and never
	 * writes them.
	 */
	static byte[] trailer = new byte[]{ (byte)0x90, 0x00};
	
	/**
	 * One generator, created once, is shared by every getHexRandomByte call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**byte[] 转 16进制String*/
	@SuppressLint("DefaultLocale") 
	public static String bytesToHexString1(byte[] src){   
	    StringBuilder stringBuilder = new StringBuilder();   
	    // Null or empty input gives null, not an empty string.
	    if (src == null || src.length <= 0) {   
	        return null;   
	    }   
	    char[] buffer = new char[2];   
	    for (int i = 0; i < src.length; i++) {   
	        // An unsigned shift plus a mask takes the high nibble. For example, byte 0xAB gives
	        // 'a' then 'b', which the upper-casing at the end turns into "AB".
	        buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);   
	        buffer[1] = Character.forDigit(src[i] & 0x0F, 16);   
	        stringBuilder.append(buffer);   
	    }   
	    return stringBuilder.toString().toUpperCase();   
	} 
	
	/**shortzu转换byte[]*/
	public static byte[] shortArraytoByte(short[] short_array) {
        if (short_array == null) {
            return null;
        }
        int len = short_array.length;
        byte[] byte_array = new byte[len * 2];
        for (int i = 0; i < short_array.length; i++) {
            // Each short fills two bytes, high byte first: {0x1234} gives {0x12, 0x34}.
            System.arraycopy(shortToByteArray(short_array[i]), 0, byte_array, i * 2, 2);
        }
        return byte_array;
    }

	/**short转换byte[]*/
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        // The cast keeps only the low 8 bits of each shifted value.
        targets[0] = (byte) (s >>8);
        targets[1] = (byte) (s);
        return targets;
    }
    /**byte[] 转换shortzu
     * @param b
     * @return short[]
     */
    public static short[] byteArraytoShort(byte[] b) {
        if (b == null) {
            return null;
        }
        int len;
        // 如果字节数组的长度不是偶数，按原长度分配
        if (b.length % 2 != 0) {
            len = b.length + 0;
        } else {
            len = b.length / 2;
        }
        short[] rtn = new short[len];
        int i = 0;
        // Reads two bytes per step. A final odd byte is copied alone into c and c[1] stays 0, so
        // {0x12, 0x34, 0x56} gives 0x1234 then 0x5600.
        for (int j = 0; j < b.length; j += 2) {
            byte[] c = new byte[2];
            if (b.length<2) {
				System.arraycopy(b, j, c, 0, b.length);
			}else {
				// 从字节数组拷贝到另一个字节数组
				System.arraycopy(b, j, c, 0, Math.min(2, b.length - j));
			}
            // 调用字节数组转换为short型方法
            rtn[i] = byteToShort(c);
            if(i<len) {
            	i++; 
            }
        }
        return rtn;
    }

    /**byte[]转换short*/
    public static short byteToShort(byte[] b) {
    	if (b == null) {
			return 0;
		}
    	short targets=0;
    	// A one-byte array is taken as a single sign-extended value. Longer arrays use their first
    	// two bytes, big-endian, and ignore the rest.
    	if (b != null && b.length < 2) {
    		targets=b[0];
		}else {
			 // Masking with 0xff stops sign extension: {0xFF, 0x01} gives 0xFF01, which is -255 as
			 // a short.
			 targets = (short) (((b[0] & 0xff) << 8) | (b[1] & 0x00ff));
		}
        return targets;
    }
    
    /**将int转为长度为4的byte数组*/
    public static byte[] int2byte(int length){
    	// The bytes are little-endian, unlike intToByteArray: 0x01020304 becomes {04, 03, 02, 01}.
    	byte[] writeBuf = new byte[4];  
    	writeBuf[0] = (byte) (length & 0xFF);  
		writeBuf[1] = (byte) ((length >> 8) & 0xFF);  
		writeBuf[2] = (byte) ((length >> 16) & 0xFF);  
		writeBuf[3] = (byte) ((length >>> 24));  
		return writeBuf; 
    }
    
    /** byte 转长度为4的int*/
    public static int byte2int(byte[] res) {  
        // Only res[0] and res[1] are read, as a little-endian unsigned value in 0..65535, so
        // {0x34, 0x12} gives 0x1234.
        int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00); // | 表示安位或  
        return targets;  
    }  
    /**通过字节高低位字节序转换(高-底)*/
    public static int byteTo2int(byte[] res) {  
        // This is the big-endian counterpart: {0x12, 0x34} gives 0x1234, and any later bytes are
        // ignored.
        int targets = (res[1] & 0xff) | ((res[0] << 8) & 0xff00); // | 表示安位或  
        return targets;  
    }  
    
    /**通过字节高低位字节序转换(底-高)*/
    public static byte[] intTo2byte(int v) {  
		// Keeps only the low 16 bits, high byte first, so 0x12345 becomes {0x23, 0x45}.
		byte[] reByte = new byte[2];
		for(int i = 0; i < 2; i++) {
			int offset = (reByte.length - 1 - i) * 8;
			reByte[i] = (byte)((v>>>offset) & 0xff);
		}
        return reByte;  
    } 
    
    /***
     * 将int转化成byte数组
     * @param a
     * @return byte[]
     */
    public static byte[] intToByteArray(int a){
		// The bytes are big-endian: 0x01020304 gives {01, 02, 03, 04}.
		byte[] reByte = new byte[4];
		for(int i = 0; i < 4; i++) {
			int offset = (reByte.length - 1 - i) * 8;
			reByte[i] = (byte)((a>>>offset) & 0xff);
		}
		return reByte;
	}

    /**long转换byte数组*/
    public static byte[] longToByteArray(long a){
		// Writes all 8 bytes big-endian; the shift offsets run from 56 down to 0.
		byte[] reByte = new byte[8];
		for(int i = 0; i < 8; i++){
			int offset = (reByte.length-1-i)*8;
			reByte[i] = (byte)((a>>>offset)&0xff);
		}
		return reByte;
	}
    
    
    /**生成指定字节数的随机byte[]*/
    public static byte[] getHexRandomByte(int size){
	  	// Each value in 0..255 is written as two hex digits and then decoded, so the result has
	  	// exactly size bytes. A size of 0 or less builds an empty string, for which
	  	// HexString2Bytes returns null.
	  	StringBuffer buffer = new StringBuffer ();
	  	for(int i=0; i<size ;i++){
	  		int value=RANDOM.nextInt(256);
	  		String ss=Integer.toHexString (value);
	  		if(ss.length ()<2 )ss="0"+ss;
	  		buffer.append (ss );
	  	}
	  	return HexString2Bytes(buffer.toString ());
	  }
  /**16进制String转byte[]*/
  public static byte[] HexString2Bytes(String src) 
  {
      if(src!=null){
    	  if(src.equals("")) 
              return null;
    	  
          // An odd-length string drops its last character, because only full pairs are read.
          byte[] ret = new byte[src.length() / 2];
          // Raw character bytes are used, so each hex digit must be a single ASCII character.
          byte[] tmp = src.getBytes();
          for (int i = 0; i < (src.length() / 2); i++) {
              ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
          }
          
          return ret;
      }else
      return null;
  } 
  
  public static byte uniteBytes(byte src0, byte src1)
  {
      // Byte.decode parses one hex digit and throws NumberFormatException on any other character,
      // which is not caught here. The high digit is shifted by 4 and XOR-ed with the low one, so
      // 'A','5' gives 0xA0 ^ 0x05 = 0xA5.
      byte b0 = Byte.decode("0x" + new String(new byte[] { src0 })) .byteValue();
      b0 = (byte) (b0 << 4);
      byte b1 = Byte.decode("0x" + new String(new byte[] { src1 })) .byteValue();
      byte ret = (byte) (b0 ^ b1);
      return ret;
  }
  
    /**
     * 功能: 按位取反,单字节操作
     * @param b
     * @return byte[]
     */
 	 public static byte[] backByte(byte[] b){
 		 StringBuffer bd = new StringBuffer();
 		 for(int i=0; i<b.length; i++){
 			 // ~b[i] is a sign-extended int, so its hex can run to eight characters. Keeping the
 			 // last two, or zero-padding a single one, gives the inverted byte: 0x0F gives "f0"
 			 // and 0xF0 gives "0f".
 			 String ss = Integer.toHexString(~b[i]);
 			 if(ss.length()>2){
 				 ss=ss.substring(ss.length()-2, ss.length());
 			 }else if(ss.length()<2){
 				 ss="0"+ss;
 			 }
 			 bd.append(ss);
 		 }
 		return HexString2Bytes(bd.toString());
 	 }

 	
 	/**
 	 * 在每四个字符后添加空格字符
 	 * @param byteStr
 	 * @return
 	 */
 	public static String appendSpace(String byteStr) {
 		
 		// Null or empty input is returned unchanged.
 		if (TextUtils.isEmpty(byteStr))
 			return byteStr;
 		
 		// Existing spaces are removed before grouping. Every group, including the last, is
 		// followed by a space, so "123456" gives "1234 56 ".
 		String s = byteStr.replace(" ", "");
 		StringBuilder sb = new StringBuilder();
 		int length = s.length();
 		for (int count = 0; count < length; count += 4) {
 			int num = 4;
 			int counted = count + num;
 			if (counted > length)
 				counted = length;
 			
 			String sub = s.substring(count, counted);
 			sb.append(sub);
 			sb.append(" ");
 		}
 		return sb.toString();
 	}
 	
 	 //字符串转换成字节数组
 	 public static byte[] getByteArray(String text) {
 		byte[] textbyte = text.getBytes();
 		byte[] b = new byte[textbyte.length/2];
 		for(int i=0;i<b.length;i++) {
 			// After subtracting 7, both 'A'-'F' and 'a'-'f' keep the digit value in the low
 			// nibble: 'B' 0x42 becomes 0x3B, and 'b' 0x62 becomes 0x5B, so both give 0xB. The
 			// bytes from getBytes are changed in place, not the text.
 			textbyte[i*2] = (byte)(textbyte[i*2] - ((textbyte[i*2]>57) ? 7 : 0));//字母区间减7，数字区间不变
 			textbyte[i*2+1] = (byte)(textbyte[i*2+1] - ((textbyte[i*2+1]>57) ? 7 : 0));//字母区间减7，数字区间不变
 			// "1F" gives (0x1 << 4) | 0xF = 0x1F. For odd-length text the last character is
 			// dropped.
 			b[i] = (byte)((textbyte[i*2]<<4 & 0xf0) | (textbyte[i*2+1] &0xf));
 		}
 		return b;
 	}

 	/**
 	  * object 转换byte[]
 	 * @param obj
 	 * @return byte[]
 	 */
 	public static byte[] object2Bytearray(Object obj) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The object must be Serializable; otherwise writeObject throws
			// NotSerializableException, an IOException, which is printed here and gives null.
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			bytes = bos.toByteArray();
			oos.close();
			bos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bytes;
	}
 	/**
 	 * 将byte数组转换成Object对象
 	 * @param bytes
 	 * @return Object
 	 */
 	public static Object bytearray2Object(byte[] bytes) {
		Object obj = null;
		try {
			// Any failure, including a null array or an unknown class, is printed and gives null.
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			obj = ois.readObject();
			ois.close();
			bis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;

	}
 	
 	/**
 	 * byte转换16进制String 
 	 * @param b
 	 * @return String
 	 */
 	public static String byteToHex(byte b){   
        // Masking makes negative bytes non-negative, so 10 gives "0a" and -1 gives "ff". The
        // result is lower case, unlike bytesToHexString1.
        String hex = Integer.toHexString(b & 0xFF);   
        if(hex.length() < 2){   
          hex = '0' + hex;   
        }   
        return hex;   
    }  
 	
 	/**
 	 *  时间格式转long  eg:yyyy-MM-dd HH:mm:ss.S
 	 * @param time
 	 * @return long
 	 */
 	public static long date2time(String time,String format){
		Date d = null;
		// A new formatter is made on each call. A parse failure returns 0, the same value as a
		// time at the epoch.
		SimpleDateFormat sf = new SimpleDateFormat(format);
		try {
			d = sf.parse(time);
			if(d!=null){
				return d.getTime();
			}			
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return 0;
	}
 	/**
 	 * 将无符号byte转换int
 	 * @param b
 	 * @return int
 	 */
	public static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}
	/**字节数组转换成无符号值,左移*/
	public static long unsigned4BytesToInt(byte[] buf, int pos) {
		// Reads buf[pos..pos+3] big-endian. The int OR can go negative, and the long mask restores
		// the unsigned value, so {0xFF, 0, 0, 0} gives 4278190080.
		int firstByte = unsignedByteToInt(buf[pos]);
		int secondByte = unsignedByteToInt(buf[pos + 1]);
		int thirdByte = unsignedByteToInt(buf[pos + 2]);
		int fourthByte = unsignedByteToInt(buf[pos + 3]);
		return ((long) (firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte)) & 0xFFFFFFFFL;
	}
	 /**
 	 * 为byte数组末尾添加状态字90 00
 	 * @param bytes
 	 * @return byte[]
 	 */
	public static byte[] bytearray21(byte[] bytes){
		// Copies the input, then the trailer, so the output is two bytes longer than the input.
		byte[] reByte = new byte[bytes.length+2];
		System.arraycopy(bytes, 0, reByte, 0, bytes.length);
		System.arraycopy(trailer, 0, reByte, bytes.length, trailer.length);
		return reByte;
	}

	/** Hex text of an APDU to bytes; spaces and line breaks are skipped. */
	public static byte[] HexStringAPDU2Bytes(String apdu) {
		// The pattern \\s removes spaces, tabs and line breaks before the digits are paired.
		return HexString2Bytes(apdu.replaceAll("\\s", ""));
	}

	/** Upper-case hex of the bytes, or null for none. */
	public static String bytes2HexString(byte[] src) {
		String hex = bytesToHexString1(src);
		// bytesToHexString1 already upper-cases, so this returns the same value.
		return hex == null ? null : hex.toUpperCase();
	}

	/** Pads text with "0" to len characters, on the right when padRight, else on the left; longer text is cut to len. */
	public static String appendString(String text, int len, boolean padRight) {
		StringBuilder builder = new StringBuilder(text == null ? "" : text);
		while (builder.length() < len) {
			if (padRight) builder.append('0'); else builder.insert(0, '0');
		}
		// Text longer than len keeps its leading characters: ("12345", 3) gives "123", and ("7",
		// 3, false) gives "007".
		return builder.substring(0, len);
	}
}
