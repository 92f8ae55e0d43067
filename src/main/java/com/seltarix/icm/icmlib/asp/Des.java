package com.seltarix.icm.icmlib.asp;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES and two-key 3DES on single 8-byte blocks (dir true = encrypt) and the DES MACs. */
public class Des {

	private static void block(String alg, byte[] key, byte[] in, byte[] out, boolean dir) {
		try {
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(dir ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
			System.arraycopy(c.doFinal(in, 0, 8), 0, out, 0, 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void DES_Block(byte[] key, byte[] in, byte[] out, boolean dir) {
		block("DES", java.util.Arrays.copyOf(key, 8), in, out, dir);
	}

	public void DES2_Block(byte[] key, byte[] in, byte[] out, boolean dir) {
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, 0, k, 16, 8);
		block("DESede", k, in, out, dir);
	}

	/** CBC-MAC over data padded with 80 00..: DES with an 8-byte key, 3DES on every block with a 16-byte key. */
	public byte[] MAC(byte[] key, byte[] data, byte[] iv) {
		return mac(key, data, iv, key.length >= 16);
	}

	/** ANSI X9.19: single DES chaining with the left key half, 3DES on the last block. */
	public byte[] MAC_ANSI_X99(byte[] key, byte[] data, byte[] iv) {
		return mac(key, data, iv, false);
	}

	private byte[] mac(byte[] key, byte[] data, byte[] iv, boolean tripleEach) {
		int n = (data.length / 8 + 1) * 8;
		byte[] p = new byte[n];
		System.arraycopy(data, 0, p, 0, data.length);
		p[data.length] = (byte) 0x80;
		byte[] r = java.util.Arrays.copyOf(iv, 8);
		for (int i = 0; i < n; i += 8) {
			for (int j = 0; j < 8; j++) r[j] ^= p[i + j];
			boolean last = i + 8 == n;
			if (key.length >= 16 && (tripleEach || last)) DES2_Block(key, r, r, true);
			else DES_Block(key, r, r, true);
		}
		return r;
	}
}
