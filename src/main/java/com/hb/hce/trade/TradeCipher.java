/*
 * Holds the cipher objects, digest and scratch buffers used in card transactions. The constructor
 * creates DES and triple-DES CBC ciphers without padding, two RSA ciphers and a SHA-1 digest;
 * processWithSessionKey runs a MAC through the helper with a caller-given key, and checkLukAmount
 * loads a LUK key and checks the amount against its limit.
 */
package com.hb.hce.trade;

import android.annotation.SuppressLint;

import com.hb.hce.trade.bean.CardInfo2;
import com.hb.hce.trade.bean.PBOCData;
import com.hb.hce.util.pbocutil.ByteArrayUtil;
import com.hb.hce.util.pbocutil.CipherSession;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 管理加密解密算法
 *
 *
 */
public class TradeCipher {
	/**
	 * Static, so every new instance replaces the ciphers shared by all instances.
	 */
	public static Cipher desCipher;
	public static Cipher desedeCipher;

	public MessageDigest sha1Digest;
	public Cipher rsaCipher;
	public Cipher rsaCipherBackup;

	public byte[] challenge16, challenge8;

	public Key sessionKey;
	public CipherSession desHelper;

	@SuppressLint("TrulyRandom")
	public TradeCipher(CipherSession rapDeviceHelper) {
		super();
		// With a null helper, desHelper is not set here and processWithSessionKey cannot run.
		if (rapDeviceHelper != null) {
			desHelper = rapDeviceHelper;
		}

		challenge8 = TransientMemory.makeTransientByteArray((short) 8, (byte) 2);

		challenge16 = TransientMemory.makeTransientByteArray((short) 16, (byte) 2);

		sessionKey = new SecretKeySpec(new byte[24], "DESede");

		try {
			desCipher = Cipher.getInstance("DES/CBC/NoPadding");
			desedeCipher = Cipher.getInstance("DESede/CBC/NoPadding");
            rsaCipher = Cipher.getInstance("RSA/ECB/NOPADDING");
            rsaCipherBackup = Cipher.getInstance("RSA/ECB/NOPADDING");
            sha1Digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}
	}

	/**
	 * 用给定的密钥字节设置 session key，并对 buff 中的数据就地运算
	 * 
	 * @param buff
	 * @param off
	 * @param len
	 * @param keyBytes
	 */
	public void processWithSessionKey(byte[] buff, short off, short len, byte[] keyBytes) {
		// Input and output are the same buffer and offset, so the result overwrites buff in place;
		// the IV is eight zero bytes.
		ByteArrayUtil.fillBytes(challenge8, (short) 0, (short) 8, (byte) 0x00);
		sessionKey = new SecretKeySpec(keyBytes, "DESede");
		desHelper.initCipher(desCipher, 1, 2, sessionKey, new IvParameterSpec(new byte[8]));
		desHelper.computeMacAndCopy(desCipher, buff, off, len, buff, off);
	}

	public boolean checkLukAmount(int txamt, PBOCData app, boolean bSwitch, CardInfo2 lukInfo) {
		boolean ret = false;
		ByteArrayUtil.fillBytes(challenge16, (short) 0, (short) 16, (byte) 0x00);

		try {
			if (lukInfo != null) {
				challenge16 = lukInfo.lukKey.clone();
				app.updateLukStatus(lukInfo.id, PBOCData.LukStatus.CONSUMED);
				// The LUK is marked consumed before the limit check, so it is consumed even when
				// the amount fails. The limit is hex: "3E8" gives 1000, so txamt 1500 returns
				// false and 1000 true; a null lukInfo or any exception returns false.
				int lukamt = Integer.parseInt(lukInfo.amountLimit, 16);
				ret = true;

				if (txamt > lukamt)
					ret = false;
			}
		} catch (Exception e) {

		}

		return ret;
	}
}
