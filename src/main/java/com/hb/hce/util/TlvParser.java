/*
 * Splits BER-style TLV byte arrays into TLVObject entries, using a one-element int array as a
 * cursor that readTag and readLength advance. parseTagList reads tag and length pairs with no
 * value bytes between them. parseTlvData reads length and value pairs with no tags. In both,
 * offset is the running sum of the earlier lengths.
 */
package com.hb.hce.util;

import com.hb.hce.bean.TLVObject;

import java.util.ArrayList;
import java.util.List;

public class TlvParser {
	/**读取TLV的TAG（1或2字节）*/
	private static byte[] readTag(byte[] buffer, int[] p) {
		// A first byte whose low five bits are all set marks a two-byte tag, such as 0x9F 0x36;
		// otherwise the tag is one byte, such as 0x82.
		if ((buffer[p[0]] & 0x1F) == 0x1F) {
			byte[] tag = new byte[2];
			for (int i = 0; i < 2; i++) {
				tag[i] = buffer[p[0] + i];
			}
			p[0] = p[0] + 2;
			return tag;
		} else {
			byte[] tag = new byte[1];
			tag[0] = buffer[p[0]];
			p[0] = p[0] + 1;
			return tag;
		}
	}
	
	/**读取TLV的长度字段*/
	private static int readLength(byte[] b, int[] p) {
		// 读取第一个字节
		int length = 0;
		// When the high bit is set, the low 7 bits count the length bytes that follow, read
		// big-endian: 0x81 0xC8 gives 200 and 0x82 0x01 0x00 gives 256. Otherwise the byte itself
		// is the length, from 0 to 127.
		if (((b[p[0]] & 0xFF) >>> 7 & 0xFF) == 1) {
			// 长度字段占用的字节数
			int i = b[p[0]] & 0x7F;
			p[0] = p[0] + 1;
			for (int j = 0; j < i; j++) {
				length = length + ((b[p[0]] & 0xFF) << (i - j - 1) * 8);
				p[0] = p[0] + 1;
			}
		} else {
			length = b[p[0]] & 0xFF;
			p[0] = p[0] + 1;
		}
		return length;
	}

	/** 解析TLV数据，存入List中封装后返回 */
	public static List<TLVObject> parseTagList(byte[] bts) throws Exception {
		if (bts == null || bts.length <= 0) {
			throw new Exception("TLV格式数据为null或数据长度等于0");
		}
		int[] p = new int[1];
		List<TLVObject> list = new ArrayList<TLVObject>();
		int offset = 0;
		// The loop stops when one byte or none remains, so a single trailing byte is never parsed.
		while (bts.length - p[0] > 1) {
			TLVObject tLVObject = new TLVObject();
			tLVObject.setOffset(offset);
			byte[] tag = readTag(bts, p);
			int len = readLength(bts, p);
			offset += len;
			tLVObject.setTag(HandleData.bytesToHexString1(tag));
			tLVObject.setLength(len);
			list.add(tLVObject);
		}
		return list;
	}
	
	public static List<TLVObject> parseTlvData(byte[] bpocBytes) throws Exception{
		if (bpocBytes == null || bpocBytes.length <= 0) {
			throw new Exception("TLV格式数据为null或数据长度等于0");
		}
		int[] p = new int[1];
		List<TLVObject> list = new ArrayList<TLVObject>();
		int offset = 0;
		while (bpocBytes.length - p[0] > 1) {
			TLVObject tLVObject = new TLVObject();
			tLVObject.setOffset(offset);
			int len = readLength(bpocBytes, p);
			offset += len;
			byte[] data= new byte[len];
			for (int i = 0; i < data.length; i++) {
				data[i]=bpocBytes[p[0]];
				p[0]++;
			}
			tLVObject.setLength(len);
			tLVObject.setData(data);
			list.add(tLVObject);
		}
		return list;
	}
}
