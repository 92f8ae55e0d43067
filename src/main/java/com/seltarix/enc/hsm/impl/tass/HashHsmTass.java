/*
 * Computes hash digests on the security module. genHash applies a chosen algorithm to raw data,
 * and genSM3Hash produces an SM3 digest that also binds a user ID and an SM2 public key. Both
 * check their arguments before fetching the connection.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.inte.HashHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.util.HexBinary;

public class HashHsmTass implements HashHsm {

	@Override
	public byte[] genHash(HashType type, byte[] data) throws Exception {
		if (type == null) {
			throw new Exception("Hash算法不能为空！");
		}

		if (HashType.SM3_256.equals(type)) {
			throw new Exception("不支持算法SM3_256！");
		}
		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		byte[] result = cardIssue.genHash(type.value, data);
		return result;
	}

	/**
	 * SM2算法生成SM3HASH值
	 * 
	 */
	@Override
	public byte[] genSM3Hash(byte[] userId, byte[] pubickey, byte[] data) throws Exception {
		if (pubickey == null) {
			throw new Exception("SM2公钥不能为空！");
		}
		if (data == null) {
			throw new Exception("数据不能为空！");
		}

		// A null user ID is replaced by a fixed 16-byte default, and any ID must be 1 to 32 bytes
		// long.
		if (userId == null) {
			userId = HexBinary.decode("31323334353637383132333435363738");
		}
		if (userId.length < 1 || userId.length > 32) {
			throw new Exception("用户ID数据长度不正确！长度范围是 [1,32]");
		}

		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		byte[] result = cardIssue.genHash(userId, data, pubickey);

		return result;
	}

}
