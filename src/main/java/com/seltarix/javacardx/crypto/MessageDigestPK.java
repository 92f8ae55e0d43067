/*
 * Implements the card digest API over the platform SHA-1 and MD5 digests: transformation 1 selects
 * SHA-1 with 20-byte results, and any other value selects MD5 with 16. update only feeds the
 * chosen digest object, which carries the running state between calls. doFinal feeds the last
 * chunk and writes the result, which also resets that object. Buff is a 94-byte work buffer
 * allocated on the first update, but doFinal replaces it with a digest-sized array.
 */
package com.seltarix.javacardx.crypto;

import java.security.DigestException;
import java.security.NoSuchAlgorithmException;

import javacard.framework.JCSystem;
import javacard.security.CryptoException;
import javacard.security.MessageDigest;

public class MessageDigestPK
  extends MessageDigest {
	static final short DATA_POOL_SIZE = 65;
	static final short IN_BLOCK_SIZE = 64;
	static final byte MD5_OUT_BLOCK_SIZE = 16;
	public static final short MD_SIZE = 93;
	static final byte MODE_MD5_PKCS1 = 1;
	static final byte MODE_SHA_PKCS1 = 2;
	static final short SHA1_OUT_BLOCK_SIZE = 20;
	public static final byte STATE_IDLE = 0;
	static final short STATE_SIZE = 28;
	public static final byte STATE_UPDATE = 1;
	public java.security.MessageDigest sha;
	public java.security.MessageDigest md;
	private byte transformation;
	private boolean externalAccess;

	private byte[] Buff;


	/**
	 * A missing algorithm is only printed; the engines retry the lookup on first use.
	 */
	public MessageDigestPK(byte transformation, boolean externalAccess) {
		try {
			sha = java.security.MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			md = java.security.MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		this.transformation = transformation;
		this.externalAccess = externalAccess;
	}


	public MessageDigestPK(byte transformation, byte[] buffer) {
		this.transformation = transformation;
		// The buffer must reach index MD_SIZE, that is 94 bytes, or ILLEGAL_VALUE is thrown.
		if (buffer.length < 94) {
			CryptoException.throwIt((short) 1);
		}
		this.Buff = buffer;
	}

	public byte getAlgorithm() {
		return this.transformation;
	}

	public byte getLength() {
		if (this.transformation == 1) {
			return 20;
		}
		return 16;
	}


	public short doFinal(byte[] input, short inputOffset, short inputLength,
			byte[] output, short outputOffset) {
		this.Buff = new byte[getLength()];

		if (this.transformation == 1) {
			sha1Engine(this.Buff, (short) 0, input, inputOffset, inputLength,
					(short) 1);
		} else {
			md5Engine(this.Buff, (short) 0, input, inputOffset, inputLength,
					(short) 1);
		}
		// Copies exactly the digest length, 20 or 16 bytes, to output at outputOffset.
		System.arraycopy(this.Buff, 0, output, outputOffset, this.Buff.length);
		return (short) this.Buff.length;
	}

	public void update(byte[] input, short inputOffset, short inputLength) {
		if (Buff == null) {
			try {
				// Memory type 1 is used with external access and 2 otherwise; if a transient array
				// can't be made, a persistent one is used.
				this.Buff = JCSystem.makeTransientByteArray((short) 94,
						this.externalAccess ? (byte) 1 : (byte) 2);
			} catch (Exception localException) {
				this.Buff = new byte[94];
			}
		}
		if (this.transformation == 1) {
			sha1Engine(this.Buff, (short) 0, input, inputOffset, inputLength,
					(short) 0);
		} else {
			md5Engine(this.Buff, (short) 0, input, inputOffset, inputLength,
					(short) 0);
		}
	}

	public void reset() {
		// after doFinal Buff is only the digest, which has no state bytes
		if (this.Buff != null && this.Buff.length > MD_SIZE) {
			this.Buff[MD_SIZE] = STATE_IDLE;
			this.Buff[0] = STATE_IDLE;
		}
		if (this.sha != null) {
			this.sha.reset();
		}
		if (this.md != null) {
			this.md.reset();
		}
	}

	public void sha1Engine(byte[] output, short outputOffset, byte[] input,
			short inputOffset, short length, short finalFlag) {
		try {
			// The input slice is copied into a fresh array before the update. With finalFlag 1 the
			// digest fills output from index 0, so outputOffset has no effect. Any exception is
			// printed and not rethrown.
			byte[] b = new byte[length];
			System.arraycopy(input, inputOffset, b, 0, length);
			if (this.sha == null) {
				this.sha = java.security.MessageDigest.getInstance("SHA-1");
			}
			this.sha.update(b);
			if (finalFlag == 1) {
				this.sha.digest(output, 0, output.length);
			}
		} catch (Exception x) {
			x.printStackTrace();
		}

	}

	void md5Engine(byte[] output, short outputOffset, byte[] input,
			short inputOffset, short length, short finalFlag) {
		try {
			byte[] b = new byte[length];
			System.arraycopy(input, inputOffset, b, 0, length);
			if (this.md == null) {
				this.md = java.security.MessageDigest.getInstance("MD5");
			}
			this.md.update(b);
			if (finalFlag == 1) {
				this.md.digest(output, 0, output.length);
			}
		} catch (DigestException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
