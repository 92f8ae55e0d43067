/*
 * Computes a chained MAC over data padded with 0x80 and zeros. Each block except the last is XORed
 * into a running 8-byte value and encrypted. The last block is then XORed in and encrypted under
 * the full key. genMAC returns 8 bytes and gen4ByteMAC returns 4, and both call padSpace first,
 * which writes the padded length into len.
 */
package com.seltarix.enc.util.gp;

import com.seltarix.enc.util.DESUtil;
import com.seltarix.enc.util.DESedeUtil;

import java.nio.ByteBuffer;

public class GPMACGen3Des {

	/**
	 * Padded length from the latest padSpace call, shared by all calls on the same instance.
	 */
	private int len = 0;
	
	public byte[] genMAC(byte[] key, byte[] dataSource, byte[] ivSource, boolean isApdu) throws Exception {
		byte[] out = new byte[8];
		byte[] keyData = new byte[16];
		byte[] keyDataLeft = new byte[8];

		System.arraycopy(key, 0, keyData, 0, 16);
		System.arraycopy(keyData, 0, keyDataLeft, 0, 8);
		System.arraycopy(keyDataLeft, 0, keyData, 8, 8);

		// IV stays all zero unless it is derived from ivSource
		byte[] iv = new byte[8];
		if (isApdu) {
			// With isApdu the start value is the first 8 bytes of ivSource encrypted under
			// keyData.
			byte[] ivKey = DESedeUtil.encrypt(keyData, ivSource, null,
					null, null);
			System.arraycopy(ivKey, 0, iv, 0, 8);
		}
		byte[] data = padSpace(dataSource);
		int dataLen = data.length;
		int loopCnt = 0;

		// Runs over every block but the last; for example, 16 padded bytes run once, leaving
		// loopCnt at 1, so the final XOR uses bytes 8 to 15.
		for (int i4 = 0; i4 < dataLen / 8 - 1; i4++) {
			for (int i = 0; i < 8; i++) {
				iv[i] = (byte) (iv[i] ^ data[i4 * 8 + i]);
			}
			byte[] ret = DESedeUtil.encrypt(keyData, iv, null, null,null);
			System.arraycopy(ret, 0, iv, 0, 8);
			loopCnt = i4 + 1;
		}
		for (int i = 0; i < 8; i++) {
			iv[i] = (byte) (iv[i] ^ data[loopCnt * 8 + i]);
		}

		// Only this last step uses key itself rather than keyData.
		byte[] ret = DESedeUtil.encrypt(key, iv, null, null,null);
		System.arraycopy(ret, 0, out, 0, 8);
		return out;
	}

	public byte[] gen4ByteMAC(byte[] key, byte[] dataSource, byte[] ivSource)
			throws Exception {
		if (key.length != 8 && key.length != 16) {
			throw new Exception("Invalid key length. Key length must be 8.");
		}

		byte[] iv = new byte[8];
		System.arraycopy(ivSource, 0, iv, 0, 8);

		byte[] keyData = new byte[8];
		System.arraycopy(key, 0, keyData, 0, 8);

		byte[] data = padSpace(dataSource);
		int dataLen = data.length;
		int loopCnt = 0;

		for (int i4 = 0; i4 < dataLen / 8 - 1; i4++) {
			for (int i = 0; i < 8; i++) {
				iv[i] = (byte) (iv[i] ^ data[i4 * 8 + i]);
			}
			// Chaining uses only the first 8 key bytes, whatever the key length.
			iv = DESUtil.encrypt(keyData, iv, null, null, null);
			loopCnt = i4 + 1;
		}
		for (int i = 0; i < 8; i++) {
			iv[i] = (byte) (iv[i] ^ data[loopCnt * 8 + i]);
		}

		byte[] ret = null;

		if (key.length == 8)
		{
			ret = DESUtil.encrypt(keyData, iv, null, null, null);
		}
		else {
			// A 16-byte key K1 K2 becomes K1 K2 K1 for the final encryption.
			byte[] newKey = new byte[24];
			System.arraycopy(key, 0, newKey, 0, 16);
			System.arraycopy(key, 0, newKey, 16, 8);
			ret = DESedeUtil.encrypt(newKey, iv, null, null,null);
		}

		// Only the first 4 bytes of the final block are returned.
		byte[] returnData = new byte[4];
		System.arraycopy(ret, 0, returnData, 0, 4);

		return returnData;
	}

	private byte[] padSpace(byte[] dataSource) {
		byte[] data;
		int paddingLen;
		len = dataSource.length;
		// Adds 0x80, then zeros up to a multiple of 8; an input already a multiple of 8 gains a
		// whole block, so 13 bytes become 16 and 16 become 24.
		paddingLen = (8 - len % 8);
		ByteBuffer qs = ByteBuffer.allocate(dataSource.length + paddingLen);
		qs.put(dataSource);
		qs.put((byte) 0x80);
		for (int i = 1; i < paddingLen; i++) {
			qs.put((byte) 0x00);
		}
		len += paddingLen;
		data = qs.array();
		return data;
	}

}
