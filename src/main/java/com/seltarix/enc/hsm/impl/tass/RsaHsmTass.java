/*
 * Wraps the CardIssue hardware security module API for RSA signing, verification, encryption and
 * decryption. Each public method checks its arguments, throwing a plain Exception with a message
 * on bad input. It then takes the shared connection from HsmConnection, casts it to CardIssue and
 * makes one device call. Keys are given either as an int index of a key held in the device or as
 * bytes. When the caller supplies a modulus and public exponent, getDerPublicKey packs them into
 * one DER-encoded key before the call. Padding enums become the device's integer codes: PKCS1_V1_5
 * maps to 1, and NOPADDING or null maps to 0.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.inte.RsaHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.hsm.util.StringUtil;
import com.seltarix.enc.util.HexBinary;

/**
 * TASS密码机RSA实现类
 *
 */
public class RsaHsmTass implements RsaHsm {

	public byte[] genRsaSignature(HashType HashType, PaddingType paddingType,
			byte[] hash, Object key) throws Exception {
		if (HashType == null)
			throw new Exception("Hash算法不能为空！");

		if (paddingType == null)
			throw new Exception("填充方式不能为空！");

		if (hash == null)
			throw new Exception("数据不能为空！");

		if (key == null)
			throw new Exception("密钥不能为空！");
		
		// An Integer key selects a device-held key by index and a byte[] key is sent as key
		// material; any other type is rejected before a connection is taken.
		boolean isInt = key instanceof Integer;
		if (!(isInt || key instanceof byte[]))
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");

		// The shared connection must be a CardIssue, otherwise this cast throws
		// ClassCastException.
		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		if(isInt)
			return cardIssue.genRsaSignature(HashType.value, paddingType.value,
					hash, (int)key);
		else
			return cardIssue.genRsaSignature(HashType.value, paddingType.value, hash, (byte[])key);
	}

	public boolean verifyRsaSignature(HashType HashType,
			PaddingType paddingType, byte[] hash, byte[] signature, int keyID)
			throws Exception {

		if (HashType == null)
			throw new Exception("Hash算法不能为空！");

		if (paddingType == null)
			throw new Exception("填充方式不能为空！");

		if (hash == null)
			throw new Exception("数据不能为空！");

		if (signature == null)
			throw new Exception("签名数据不能为空！");

		// Only zero is rejected; negative indexes reach the device unchanged.
		if (keyID == 0)
			throw new Exception("密钥不能为空或0！");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		return cardIssue.verifyRsaSignature(HashType.value, paddingType.value,
				hash, keyID, signature);

	}

	public boolean verifyRsaSignature(HashType HashType,
			PaddingType paddingType, byte[] hash, byte[] signature, byte[] modulus, byte[] publicExponent)
			throws Exception {

		if (HashType == null)
			throw new Exception("Hash算法不能为空！");

		if (paddingType == null)
			throw new Exception("填充方式不能为空！");

		if (hash == null)
			throw new Exception("数据不能为空！");

		if (signature == null)
			throw new Exception("签名数据不能为空！");

		if (modulus == null || modulus.length == 0)
			throw new Exception("模不能为空！");

		if (publicExponent == null || publicExponent.length == 0)
			throw new Exception("公钥指数不能为空！");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// The device call takes a single encoded key, so the two components are combined by
		// getDerPublicKey first.
		return cardIssue.verifyRsaSignature(HashType.value, paddingType.value,
				hash, getDerPublicKey(modulus, publicExponent), signature);

	}

	public byte[] publicKeyEnc(PaddingType paddingType, byte[] data, int keyID)
			throws Exception {

		// A null padding passes this check and is then treated like NOPADDING by the mapping
		// below.
		if (paddingType != null && !paddingType.equals(PaddingType.PKCS1_V1_5)
				&& !paddingType.equals(PaddingType.NOPADDING))
			throw new Exception("填充规则只支持NOPADDING和PKCS1_V1_5");

		// Example: PKCS1_V1_5 gives 1, while NOPADDING and null both give 0.
		int paddingTypeInt = PaddingType.PKCS1_V1_5.equals(paddingType) ? 1 : 0;

		if (data == null || data.length == 0)
			throw new Exception("数据不能为空！");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		return cardIssue.RsaPublicKeyEnc(paddingTypeInt, data, keyID);
	}

	public byte[] publicKeyEnc(PaddingType paddingType, byte[] data, byte[] modulus, byte[] publicExponent)
			throws Exception {

		if (paddingType != null && !paddingType.equals(PaddingType.PKCS1_V1_5)
				&& !paddingType.equals(PaddingType.NOPADDING))
			throw new Exception("填充规则只支持NOPADDING和PKCS1_V1_5");

		int paddingTypeInt = PaddingType.PKCS1_V1_5.equals(paddingType) ? 1 : 0;

		if (data == null || data.length == 0)
			throw new Exception("数据不能为空！");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// The modulus and exponent are not checked here and go straight into getDerPublicKey.
		return cardIssue.RsaPublicKeyEnc(paddingTypeInt, data, getDerPublicKey(modulus, publicExponent));
	}
	
	public byte[] privateKeyDec(PaddingType paddingType, byte[] data, Object key)
			throws Exception {

		if (paddingType != null && !paddingType.equals(PaddingType.PKCS1_V1_5)
				&& !paddingType.equals(PaddingType.NOPADDING))
			throw new Exception("填充规则只支持NOPADDING和PKCS1_V1_5");

		int paddingTypeInt = PaddingType.PKCS1_V1_5.equals(paddingType) ? 1 : 0;

		if (data == null || data.length == 0)
			throw new Exception("数据不能为空！");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// A byte[] key is sent as key material; any other value is unboxed as an Integer index, so
		// it must be an Integer.
		if(key instanceof byte[])
			return cardIssue.RsaPrivateKeyDec(paddingTypeInt, (byte[])key, data);
		else
			return cardIssue.RsaPrivateKeyDec(paddingTypeInt, (int)key, data);
	}

	public byte[] privateKeyEnc(byte[] data, Object key)
			throws Exception {

		if (data == null || data.length == 0)
			throw new Exception("数据不能为空！");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// The private-key call is made with padding code 0, the same code that NOPADDING maps to
		// in the methods above.
		if(key instanceof byte[])
			return cardIssue.RsaPrivateKeyDec(0, (byte[])key, data);
		else
			return cardIssue.RsaPrivateKeyDec(0, (int)key, data);
	}

	public byte[] publicKeyDec(byte[] data, int keyID) throws Exception {

		if (data == null || data.length == 0)
			throw new Exception("数据不能为空！");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// Uses the device's public-key call with padding code 0, the code that NOPADDING maps to.
		return cardIssue.RsaPublicKeyEnc(0, data, keyID);
	}
	
	public byte[] publicKeyDec(byte[] data, byte[] modulus, byte[] publicExponent) throws Exception {

		if (data == null || data.length == 0)
			throw new Exception("数据不能为空！");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		return cardIssue.RsaPublicKeyEnc(0, data, getDerPublicKey(modulus, publicExponent));
	}
	
	/**
	 * Builds a DER SEQUENCE of two INTEGERs, modulus first and exponent second, as hex text and
	 * decodes it to bytes. StringUtil.getHexValueLength supplies each length field from the hex
	 * content it is given.
	 */
	private byte[] getDerPublicKey(byte[] modulus, byte[] publicExponent) throws Exception{
		String P = HexBinary.encode(publicExponent);
		P = "02" + StringUtil.getHexValueLength(P) + P;
		
		String M = HexBinary.encode(modulus);
		// A 00 byte is put before the modulus and counted in its length, so the INTEGER reads as
		// positive even when the modulus's top bit is set. For a 256-byte modulus the INTEGER
		// content is therefore 257 bytes. The exponent gets no such byte.
		M = "02" + StringUtil.getHexValueLength(M + "00") + "00" + M;
		
		String PU = M + P;
		// The SEQUENCE tag 30 wraps both encoded INTEGERs, and its length covers their combined
		// tags, lengths and contents.
		String temp = "30" + StringUtil.getHexValueLength(PU) + PU;
		return HexBinary.decode(temp);
	}
}
