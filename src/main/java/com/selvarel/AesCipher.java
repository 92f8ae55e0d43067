/*
 * Decrypts AES data through the Bouncy Castle provider registered as "BC", picking the mode from
 * the transformation string. decryptEcb128 checks its inputs and calls decrypt in ECB mode without
 * padding, logging and returning null on bad input or on any exception.
 */
package com.selvarel;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	 public static final byte[] decryptEcb128(byte[] data, byte[] key) {
		// Needs a 16-byte key; with NoPadding the data length must be a multiple of 16, or doFinal
		// throws and null is returned.
		if (data == null || key == null || key.length != 16) {
			CryptoLogger.logError("[aes_ecb_128_decode]入参错误");
			return null;
		}
		try {
			byte[] decode = decrypt(data, key, null,
					"AES/ECB/NoPadding");
			return decode;
		} catch (Exception e) {
			CryptoLogger.logException(e);
		}
		return null;
	}
	
	/**
	 * AES解密
	 * 
	 * @param cipherText
	 * @param key
	 * @param iv
	 *            CBC模式下使用
	 * @param transformation
	 *            AES/|CBC/ZeroBytePadding/|CBC/NoPadding/|ECB/NoPadding etc
	 * @return 解密后的数据
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchProviderException
	 */
	public static final byte[] decrypt(byte[] cipherText, byte[] key, byte[] iv, String transformation)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// The mode is the second part after splitting on "/": "AES/CBC/NoPadding" gives CBC, which
		// is initialised with the IV; any other mode is initialised without one. A transformation
		// with no "/" throws when split[1] is read.
		String[] split = transformation.split("\\/");
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance(transformation, "BC");
		if (split[1].equalsIgnoreCase("CBC")) {
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					new IvParameterSpec(iv));
		} else {
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		}
		return cipher.doFinal(cipherText);
	}
}
