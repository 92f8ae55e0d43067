/*
 * Computes MACs with a DES key, given either as an Integer or as a 9-byte byte array that must
 * check out as a DES key. unionPayPOS builds the MAC in Java: it XORs the message blocks together
 * and then makes two ECB encryptions through the DesHsm instance from EncFactory. ansiX99 sends
 * the whole message to the CardIssue connection with ISO/IEC 9797-1 mode 1 padding.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.DesHsm;
import com.seltarix.enc.hsm.inte.MacHsm;
import com.seltarix.enc.hsm.util.EncFactory;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.hsm.util.KeyAlgonrithUtil;
import com.seltarix.enc.hsm.util.StringUtil;
import com.seltarix.enc.util.HexBinary;

/**
 * tass的mac计算的接口的实现类
 *
 */
public class MacHsmTass implements MacHsm {

	/** 银联POS MAC计算 */
	@Override
	public byte[] unionPayPOS(Object key, byte[] input, byte[] vector) throws Exception {
		if(key == null)
			throw new Exception("密钥不能为空！");
		if(!(key instanceof Integer) && !(key instanceof byte[]))
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");
		if(key instanceof byte[]){
			if(Algonrith.DES.value != KeyAlgonrithUtil.getKeyAlg((byte[])key))
				throw new Exception("此密钥不是DES密钥或不是加密机生成！");
			if(((byte[])key).length != 9)
				throw new Exception("此密钥长度不正确或不是加密机生成密钥！");
		}
		if( input == null )
			throw new Exception("明文不能为空！");
		if( vector == null )
			vector = new byte[8];
		if( vector != null && vector.length != 8 )
			throw new Exception("vector's length must be 8 or null !");
		// Pads with zero bytes up to the next multiple of 8; for example, 13 bytes become 16, and
		// the last 3 bytes are 0.
		if( input.length%8 != 0 ){
			byte[] imp = new byte[(input.length/8+1)*8];
			System.arraycopy(input, 0, imp, 0, input.length);
			input = imp;
		}
		DesHsm des = EncFactory.getInstance(DesHsm.class);
		
		int blocks = input.length/8;
		byte b[] = new byte[8], k[] = null, key1[];
		byte[] value = vector;
		// 逐块异或
		for(int start = 0; start < blocks; start++){
			System.arraycopy(input, start*8, b, 0, 8);
			value = StringUtil.XOR(value, b);
			k = value;
		}
		// The 8-byte XOR result becomes 16 ASCII hex characters; the left 8 are encrypted, XORed
		// with the right 8, then encrypted again.
		b = HexBinary.encode(k).getBytes();		//长度到了16
		key1 = new byte[8];
		System.arraycopy(b, 0, key1, 0, 8);
		// ECB with no padding works here because key1 is exactly one 8-byte block.
		key1 = des.encrypt(AlgonrithMode.ECB, key, null, SessionKeyType.NO_SESSION_KEY, null, PaddingType.NOPADDING, key1, null);
		byte[] right = new byte[8];
		System.arraycopy(b, 8, right, 0, 8);
		key1 = StringUtil.XOR(key1, right);
		k = des.encrypt(AlgonrithMode.ECB, key, null, SessionKeyType.NO_SESSION_KEY, null, PaddingType.NOPADDING, key1, null);
		
		//取结果十六进制的前8个字符作为MAC
		System.arraycopy(HexBinary.encode(k).getBytes(), 0, k, 0, 8);
		
		return k;
	}

	/**
	 * ANSI X9.9标准计算消息认证码
	 * 
	 */
	@Override
	public byte[] ansiX99(Object key,KeyType keyType,byte[] message,byte[] vector)throws Exception {
		if(key == null){
			throw new Exception("密钥不能为空！");
		}else if(!(key instanceof Integer) && !(key instanceof byte[])){
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");
		}else if(key instanceof byte[]){
			if(Algonrith.DES.value != KeyAlgonrithUtil.getKeyAlg((byte[])key)){
				throw new Exception("此密钥不是DES密钥或不是加密机生成！");
			}else if(((byte[])key).length != 9){
				throw new Exception("此密钥长度不正确或不是加密机生成密钥！");
			}else if(keyType == null){
				// keyType is needed here because its value is passed along with a byte array key.
				throw new Exception("密钥为数据时，密钥类型不能为空！");
			}
		}
		if(vector == null){
			vector = new byte[8];
		}
		CardIssue phs = (CardIssue)HsmConnection.getConnection();
		// An Integer key and a byte array key go to different calcDadaMAC overloads; only the byte
		// array form also carries keyType.value.
		if(key instanceof Integer){
			return phs.calcDadaMAC(1, (int)key, new byte[0], SessionKeyType.NO_SESSION_KEY.value, null, PaddingType.ISO_IEC_9797_1_MODE_1.value, message, vector);
		}else {
			return phs.calcDadaMAC(1, (byte[])key, keyType.value, new byte[0], SessionKeyType.NO_SESSION_KEY.value, null, PaddingType.ISO_IEC_9797_1_MODE_1.value, message, vector);
		}
	}
}
