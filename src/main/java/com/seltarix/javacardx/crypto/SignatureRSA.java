package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.KeyBuilder;
import javacard.security.MessageDigest;
import javacard.security.Signature;

/**
 * The Class SignatureRSA.
 */
public class SignatureRSA extends Signature {

	/** The Constant DATA_POOL_OFFSET. */
	private static final short DATA_POOL_OFFSET = 43;

	/** The Constant DATA_POOL_SIZE. */
	private static final short DATA_POOL_SIZE = 65;

	/** The Constant SHA_DIGEST_INFOS_OFFSET. */
	private static final short SHA_DIGEST_INFOS_OFFSET = 93;

	/** The Constant SHA_STATE_OFFSET. */
	private static final short SHA_STATE_OFFSET = 108;

	/** The Constant SIGN_BUFFER_SIZE. */
	private static final short SIGN_BUFFER_SIZE = 131;

	/** The Constant SIGN_DATA_SIZE. */
	private static final short SIGN_DATA_SIZE = 35;

	/** The Constant STATE_BUFFER_SIZE. */
	private static final short STATE_BUFFER_SIZE = 23;
	
	/** The key. */
	protected GKey key;

	/** The mode. */
	protected byte mode;

	/** The sha buff. */
	protected byte[] shaBuff;

	/** The transformation. */
	protected byte transformation;

	/** The Constant RSA_SIGN. */
	public static final short RSA_SIGN = 0;
	
	/** The Constant RSA_VERIF. */
	public static final short RSA_VERIF = 1;

	/** The md. */
	protected MessageDigestPK md;

	/**
	 * Check_consistency.
	 *
	 * @throws CryptoException the crypto exception
	 */
	protected void check_consistency() throws CryptoException {
		try {
			// A null key surfaces as NullPointerException and is reported as INVALID_INIT.
			if (!key.isInitialized())
				CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		} catch (NullPointerException e) {
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		}
	}

	/**
	 * Instantiates a new signature rsa.
	 *
	 * @param transformation the transformation
	 * @param s the s
	 */
	public SignatureRSA(byte transformation, boolean s) {
		int shaSize = 16;
		int shaType = MessageDigest.ALG_MD5;
		this.transformation = transformation;

		// Transformation 10 uses SHA with a 20-byte digest buffer and 11 uses MD5 with 16 bytes.
		// Any other value uses SHA but allocates no buffer, leaving shaBuff null.
		switch (transformation) {
		case 10:
			shaSize = 20;
			shaType = MessageDigest.ALG_SHA;
			break;
		case 11:
			break;
		default:
			shaSize = 0;
			shaType = MessageDigest.ALG_SHA;
			break;
		}
		if (shaSize != 0) {
			// With s true the buffer is cleared only on reset; otherwise it is also cleared on
			// deselect.
			shaBuff = JCSystem.makeTransientByteArray((short) shaSize,
					(s) ? JCSystem.CLEAR_ON_RESET: JCSystem.CLEAR_ON_DESELECT);
		}
		md = new MessageDigestPK((byte) shaType, s);
	}

	/** The Constant SHA_DIGEST_INFOS_SIZE. */
	public static final short SHA_DIGEST_INFOS_SIZE = 15;

	/** The Constant MD5_DIGEST_INFOS_SIZE. */
	public static final short MD5_DIGEST_INFOS_SIZE = 18; 
	
	/**
	 * Instantiates a new signature rsa.
	 *
	 * @param transformation the transformation
	 * @param md the md
	 * @param shaMD the sha md
	 */
	public SignatureRSA(byte transformation, MessageDigest md, byte[] shaMD) {
		int shaSize = 16;
		int shaType = MessageDigest.ALG_MD5;
		this.transformation = transformation;

		switch (transformation) {
		case 10:
			shaSize = 20;
			shaType = MessageDigest.ALG_SHA;
			break;
		case 11:
			break;
		default:
			shaSize = 0;
			shaType = MessageDigest.ALG_SHA;
			break;
		}

		if (shaSize != 0) {
			// A caller-supplied buffer is used as it is and must hold at least the digest size,
			// e.g. 20 bytes for transformation 10.
			if (shaMD.length < shaSize) {
				CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
			}
			shaBuff = shaMD;
		}
		// The digest must use the algorithm chosen above. A digest that is not a MessageDigestPK
		// fails at the cast with ClassCastException.
		if (md.getAlgorithm() != (byte) shaType) {
			CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
		}
		this.md = (MessageDigestPK) md;
	}

	/**
	 * Gets the algorithm.
	 *
	 * @return the algorithm
	 */
	@Override
	public byte getAlgorithm() {
		return transformation;
	}

	/**
	 * Inits the.
	 *
	 * @param theKey the the key
	 * @param theMode the the mode
	 * @throws CryptoException the crypto exception
	 */
	@Override
	public void init(Key theKey, byte theMode) throws CryptoException {
		// A null key, an unknown mode or a key type that does not fit the mode all end in
		// ILLEGAL_VALUE.
		if (theKey != null) {
			if (!theKey.isInitialized())
				CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
			short type = (short) theKey.getType();
			// verification needs a public key, signing a private (plain or CRT) key
			if ((theMode == Signature.MODE_VERIFY && type == KeyBuilder.TYPE_RSA_PUBLIC)
					|| (theMode == Signature.MODE_SIGN
							&& (type == KeyBuilder.TYPE_RSA_PRIVATE || type == KeyBuilder.TYPE_RSA_CRT_PRIVATE))) {
				// Resetting the digest drops any data hashed under a previous init.
				md.reset();
				key = (GKey) theKey;
				mode = theMode;
				return;
			}
		}
		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	}

	/**
	 * Inits the.
	 *
	 * @param theKey the the key
	 * @param theMode the the mode
	 * @param bArray the b array
	 * @param bOff the b off
	 * @param bLen the b len
	 * @throws CryptoException the crypto exception
	 */
	@Override
	public void init(Key theKey, byte theMode, byte[] bArray, short bOff,
			short bLen) throws CryptoException {
		// Initialization with parameters is always rejected.
		CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
	}

	/**
	 * Gets the length.
	 *
	 * @return the length
	 */
	@Override
	public short getLength() {
		check_consistency();
		return key.getLength();
	}

	/**
	 * Update.
	 *
	 * @param Data the data
	 * @param Offset the offset
	 * @param Lenght the lenght
	 * @throws CryptoException the crypto exception
	 */
	@Override
	public void update(byte[] Data, short Offset, short Lenght)
			throws CryptoException {
		check_consistency();
		md.update(Data, Offset, Lenght);
	}

	/**
	 * Sign.
	 *
	 * @param inBuff the in buff
	 * @param inOffset the in offset
	 * @param inLength the in length
	 * @param outBuff the out buff
	 * @param outOffset the out offset
	 * @return the short
	 * @throws CryptoException the crypto exception
	 */
	@Override
	public short sign(byte[] inBuff, short inOffset, short inLength,
			byte[] outBuff, short outOffset) throws CryptoException {
		short len;

		if (mode != MODE_SIGN)
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		if (!key.isInitialized())
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);

		// The digest of all updated data plus inBuff goes to the start of shaBuff. RSASign reads
		// it from there and writes the signature at outOffset.
		md.doFinal(inBuff, inOffset, inLength, shaBuff, (short) 0);
		len = RSASign(key, outBuff, outOffset, (short) 0, (short) 0,
				(short) transformation, shaBuff);
		return len;
	}

	/**
	 * Verify.
	 *
	 * @param inBuff the in buff
	 * @param inOffset the in offset
	 * @param inLength the in length
	 * @param sigBuff the sig buff
	 * @param sigOff the sig off
	 * @param sigLen the sig len
	 * @return true, if successful
	 * @throws CryptoException the crypto exception
	 */
	@Override
	public boolean verify(byte[] inBuff, short inOffset, short inLength,
			byte[] sigBuff, short sigOff, short sigLen) throws CryptoException {
		byte res;
		if (mode != MODE_VERIFY)
			CryptoException.throwIt(CryptoException.INVALID_INIT);
		if (!key.isInitialized())
			CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
		short len = getLength();

		// A wrong signature length returns false before doFinal, so the digest is reset on
		// this path.
		if (sigLen != len) {
			md.reset();
			return false;
		}
		md.doFinal(inBuff, inOffset, inLength, shaBuff, (short) 0);
		res = RSAVerif(key, sigBuff, sigOff, sigLen, RSA_VERIF,
				(short) transformation, shaBuff);
		// Only a result of exactly 1 counts as a valid signature.
		return (res == 1);
	}

	/** DigestInfo prefixes of PKCS#1 v1.5 for SHA-1 and MD5. */
	private static final byte[] SHA_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};
	private static final byte[] MD5_DIGEST_INFO = {0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0x86,
			(byte) 0xF7, 0x0D, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10};

	/**
	 * RSA sign: encodes the digest in sha_data as the algorithm says (9: ISO 9796-2 with the stored
	 * message, 10/11: PKCS#1 v1.5 with SHA-1/MD5) and signs it with the private key.
	 *
	 * @return the signature length
	 */
	protected static short RSASign(GKey key, byte[] data,
			short doff, short len, short sign_op,
			short sig_alg, byte[] sha_data) {
		short size = key.getLength();
		java.math.BigInteger message = new java.math.BigInteger(1, encode(sig_alg, sha_data, size));
		GRSAModExpKey.SetUnsigned(privateOperation((GRSAModExpKey) key, message), data, doff, size);
		return size;
	}

	/**
	 * RSA verif: recovers the encoded block from the signature with the public key and compares it
	 * with the encoding of sha_data.
	 *
	 * @return 1 when the signature matches, else 0
	 */
	public static byte RSAVerif(GKey key, byte[] data, short doff,
			short len, short verif_op, short sig_alg, byte[] sha_data) {
		GRSAModExpKey publicKey = (GRSAModExpKey) key;
		short size = key.getLength();
		byte[] parameter = new byte[size];
		java.math.BigInteger modulus = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, publicKey.getModulus(parameter, (short) 0)));
		java.math.BigInteger exponent = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, publicKey.getExponent(parameter, (short) 0)));
		java.math.BigInteger signature = new java.math.BigInteger(1, java.util.Arrays.copyOfRange(data, doff, doff + len));
		byte[] recovered = new byte[size];
		GRSAModExpKey.SetUnsigned(signature.modPow(exponent, modulus), recovered, (short) 0, size);
		return (byte) (java.util.Arrays.equals(recovered, encode(sig_alg, sha_data, size)) ? 1 : 0);
	}

	private static byte[] encode(short sig_alg, byte[] sha_data, short size) {
		byte[] block = new byte[size];
		if (sig_alg == 9) {
			// ISO 9796-2 scheme 1: header, message (all of it, or its first part), SHA-1, trailer BC
			short count = GRSAModExpKey.GetShort(sha_data, (short) 0);
			short room = (short) (size - 22);
			short at = 1;
			if (sha_data[2] == (byte) 0x6A) {
				block[0] = 0x6A;
			} else if (count == room) {
				block[0] = 0x4A;
			} else {
				block[0] = 0x4B;
				for (; at < (short) (room - count); at++) {
					block[at] = (byte) 0xBB;
				}
				block[at++] = (byte) 0xBA;
			}
			System.arraycopy(sha_data, 3, block, at, count + 20);
			block[size - 1] = (byte) 0xBC;
			// the stored message is used up
			GRSAModExpKey.SetShort(sha_data, (short) 0, (short) 0);
			sha_data[2] = 0x4B;
			return block;
		}
		byte[] prefix = sig_alg == 11 ? MD5_DIGEST_INFO : SHA_DIGEST_INFO;
		short digestLength = (short) (sig_alg == 11 ? 16 : 20);
		short start = (short) (size - prefix.length - digestLength);
		block[1] = 1;
		java.util.Arrays.fill(block, 2, start - 1, (byte) 0xFF);
		System.arraycopy(prefix, 0, block, start, prefix.length);
		System.arraycopy(sha_data, 0, block, start + prefix.length, digestLength);
		return block;
	}

	/** m^d mod n, through the Chinese remainder theorem for a CRT key. */
	private static java.math.BigInteger privateOperation(GRSAModExpKey key, java.math.BigInteger message) {
		byte[] parameter = new byte[key.getLength()];
		if (key instanceof GRSAPrivateCrtKey) {
			GRSAPrivateCrtKey crtKey = (GRSAPrivateCrtKey) key;
			java.math.BigInteger p = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, crtKey.getP(parameter, (short) 0)));
			java.math.BigInteger q = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, crtKey.getQ(parameter, (short) 0)));
			java.math.BigInteger dp = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, crtKey.getDP1(parameter, (short) 0)));
			java.math.BigInteger dq = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, crtKey.getDQ1(parameter, (short) 0)));
			java.math.BigInteger qInverse = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, crtKey.getPQ(parameter, (short) 0)));
			java.math.BigInteger m1 = message.modPow(dp, p);
			java.math.BigInteger m2 = message.modPow(dq, q);
			return m2.add(qInverse.multiply(m1.subtract(m2)).mod(p).multiply(q));
		}
		java.math.BigInteger modulus = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, key.getModulus(parameter, (short) 0)));
		java.math.BigInteger exponent = new java.math.BigInteger(1, java.util.Arrays.copyOf(parameter, key.getExponent(parameter, (short) 0)));
		return message.modPow(exponent, modulus);
	}
}
