/*
 * Wraps the CardIssue device API for SM2 signing, verification, encryption and decryption. Each
 * method checks its arguments and throws an Exception with a message on bad input. It then takes
 * the shared connection from HsmConnection, casts it to CardIssue and makes one call. Keys come
 * either as an int index of a device-held key or as bytes. A 64-byte public key is turned into DER
 * form by prepending a fixed header before it is sent.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.inte.Sm2Hsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.util.HexBinary;

/**
 * TASS密码机SM2实现类
 *
 */
public class Sm2HsmTass implements Sm2Hsm {

	public byte[] genSm2Signature(byte[] userInfo, byte[] digest,
			int SM2KeyIndex, int format) throws Exception {
		if (digest == null)
			throw new Exception("数据不能为空！");

		// format selects the return format of the signature and is limited to 0 or 1.
		if (format != 0 && format != 1)
			throw new Exception("返回格式只能是0或1！");

		// A null userInfo is replaced by a fixed 16-byte default, so the device call never
		// receives null for it.
		if (userInfo == null)
			userInfo = HexBinary.decode("31323334353637383132333435363738");

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// SM2KeyIndex is not range-checked here and is passed straight to the device.
		return cardIssue.genSM2Signature(userInfo, format, digest, SM2KeyIndex);
	}

	public byte[] genSm2Signature(byte[] userInfo, byte[] digest,
			byte[] publicKey, byte[] privateKey, int format) throws Exception {
		if (digest == null)
			throw new Exception("数据不能为空！");
		
		if (publicKey == null || publicKey.length == 0)
			throw new Exception("公钥不能为空！");

		if (privateKey == null || privateKey.length == 0)
			throw new Exception("私钥不能为空！");
		
		if (format != 0 && format != 1)
			throw new Exception("返回格式只能是0或1！");

		if (userInfo == null)
			userInfo = HexBinary.decode("31323334353637383132333435363738");

		// 64字节裸公钥补全为DER编码
		if(publicKey.length == 64){
			// The prefix is joined to the hex of the 64 bytes and the result decoded back to
			// bytes; keys of any other length are passed unchanged.
			publicKey = HexBinary.decode("3059301306072A8648CE3D020106082A811CCF5501822D03420004" + HexBinary.encode(publicKey));
		}
		
		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		return cardIssue.genSM2Signature(userInfo, format, digest, publicKey, privateKey);
	}

	public boolean verifySM2Signature(byte[] userInfo, byte[] digest,
			byte[] signature, Object publicKey, int format) throws Exception {
		if (digest == null || digest.length == 0)
			throw new Exception("数据不能为空！");

		if (signature == null || signature.length == 0)
			throw new Exception("签名数据不能为空！");

		if (format != 0 && format != 1)
			throw new Exception("返回格式只能是0或1！");

		if (userInfo == null)
			userInfo = HexBinary.decode("31323334353637383132333435363738");

		if (publicKey == null)
			throw new Exception("公钥不能为空！");
			
		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// An Integer key is a device key index; any other non-null value is cast to byte[], so
		// other types raise ClassCastException.
		if(publicKey instanceof Integer)
			return cardIssue.verifySM2Signature(userInfo, format, digest, (int)publicKey, signature);
		else{
			byte[] publicKeyByte = (byte[])publicKey;
			// 64字节裸公钥补全为DER编码
			if(publicKeyByte.length == 64){
				publicKeyByte = HexBinary.decode("3059301306072A8648CE3D020106082A811CCF5501822D03420004" + HexBinary.encode(publicKeyByte));
			}
			return cardIssue.verifySM2Signature(userInfo, format, digest, signature, publicKeyByte);
		}
	}
	
	public byte[] publicKeyEnc(byte[] data, Object key)
			throws Exception {
		
		if (data == null || data.length == 0)
			throw new Exception("数据不能为空！");
		
		if (key == null)
			throw new Exception("公钥不能为空！");
		
		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// Same dispatch as verification: an Integer selects a device key, and bytes are
		// DER-wrapped when they are exactly 64 long.
		if(key instanceof Integer)
			return cardIssue.SM2PublicKeyEnc(data, (int)key);
		else{
			byte[] publicKeyByte = (byte[])key;
			// 64字节裸公钥补全为DER编码
			if(publicKeyByte.length == 64){
				publicKeyByte = HexBinary.decode("3059301306072A8648CE3D020106082A811CCF5501822D03420004" + HexBinary.encode(publicKeyByte));
			}
			return cardIssue.SM2PublicKeyEnc(data, publicKeyByte);
		}
	}

	public byte[] privateKeyDec(byte[] data, Object key)
			throws Exception {

		if (data == null || data.length == 0)
			throw new Exception("数据不能为空！");

		if (key == null)
			throw new Exception("公钥不能为空！");
		
		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		// An Integer key is a device index; otherwise the bytes are sent as they are, with no
		// 64-byte DER wrapping as on the public-key paths.
		if(key instanceof Integer)
			return cardIssue.SM2PrivateKeyDec(data, (int)key);
		else{
			return cardIssue.SM2PrivateKeyDec(data, (byte[])key);
		}
	}
	
}
