/*
 * Validates single-DES encrypt and decrypt requests and forwards them to a CardIssue connection
 * obtained from HsmConnection. Both public methods turn a null mode, padding or session-key type
 * into ECB, NOPADDING or NO_SESSION_KEY, and clear the IV under ECB. They then call check and
 * fetch the connection only if it returns. An Integer key goes to the int overload of dataEncrypt
 * or dataDecrypt. A byte-array key goes to the byte[] overload with KeyType.DEK.value.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.DesHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.hsm.util.KeyAlgonrithUtil;

/**
 * <B>功能：</B> Des<BR>
 */
public class DesHsmTass implements DesHsm {

	@Override
	public byte[] encrypt(AlgonrithMode mode, Object keyObj,
			byte[] factor, SessionKeyType sessionKeyType,
			byte[] sessinKeyfactor, PaddingType paddingType, byte[] content,
			byte[] iv) throws Exception {
		
		if(null == sessionKeyType) {
			sessionKeyType = SessionKeyType.NO_SESSION_KEY;
		}
		if(null == paddingType) {
			paddingType = PaddingType.NOPADDING;
		}
		if(null == mode){
			mode = AlgonrithMode.ECB;
		}
		// Discarding the IV in ECB means a caller-supplied IV has no effect and is never
		// validated.
		if(AlgonrithMode.ECB.equals(mode)){
			iv = null;
		}
		
		this.check(mode, keyObj, factor, sessionKeyType, sessinKeyfactor, paddingType,
				content, iv);
		// The connection is requested only after validation succeeds.
		CardIssue card = (CardIssue) HsmConnection.getConnection();
		byte[] result;
		if(keyObj instanceof Integer){
			result = card.dataEncrypt(mode.value, (Integer) keyObj, factor,
					sessionKeyType.value, sessinKeyfactor, paddingType.value, content,
					iv);
		}else{
			byte[] key = (byte[]) keyObj;
			result = card.dataEncrypt(mode.value, key,
					KeyType.DEK.value, factor, sessionKeyType.value, sessinKeyfactor,
					paddingType.value, content, iv);
		}
		return result;
	}

	@Override
	public byte[] decrypt(AlgonrithMode mode, Object keyObj,
			byte[] factor, SessionKeyType sessionKeyType,
			byte[] sessinKeyfactor, PaddingType paddingType, byte[] result,
			byte[] iv) throws Exception {
		if(null == sessionKeyType) {
			sessionKeyType = SessionKeyType.NO_SESSION_KEY;
		}
		if(null == paddingType) {
			paddingType = PaddingType.NOPADDING;
		}
		if(null == mode){
			mode = AlgonrithMode.ECB;
		}
		if(AlgonrithMode.ECB.equals(mode)){
			iv = null;
		}
		
		// The ciphertext is checked under the same rules as plaintext, so with NOPADDING its
		// length must be a multiple of 8.
		this.check(mode, keyObj, factor, sessionKeyType, sessinKeyfactor, paddingType,
				result, iv);
		CardIssue card = (CardIssue) HsmConnection.getConnection();
		byte[] content;
		if(keyObj instanceof Integer){
			content = card.dataDecrypt(mode.value, (Integer) keyObj, factor,
					sessionKeyType.value, sessinKeyfactor, paddingType.value, result,
					iv);
		}else{
			byte[] key = (byte[]) keyObj;
			content = card.dataDecrypt(mode.value, key,
					KeyType.DEK.value, factor, sessionKeyType.value, sessinKeyfactor,
					paddingType.value, result, iv);
		}
		return content;
	}
	
	/**
	 * Throws a plain Exception for the first broken rule. It relies on the callers having replaced
	 * a null sessionKeyType.
	 */
	private  void check(AlgonrithMode mode, Object keyObj, byte[] factor,SessionKeyType sessionKeyType, byte[] sessinKeyfactor,PaddingType paddingType, byte[] content, byte[] iv)
			throws Exception {
				
		//密钥：输入的密钥，其类型只能是整数（1－2048）或byte[]
		if (keyObj == null) {
			throw new Exception("密钥不能为空！");
		}
		if(!(keyObj instanceof Integer) && !(keyObj instanceof byte[])){
			throw new Exception("密钥类型只能是整数（1－2048）或byte[]！");
		}
		if(keyObj instanceof byte[]){
			byte[] key = (byte[])keyObj;
			// A byte-array key passes only if getKeyAlg reports Algonrith.DES and the array is
			// exactly 9 bytes long. Both conditions must hold.
			if (Algonrith.DES.value == KeyAlgonrithUtil.getKeyAlg(key)) {
			} else {
				throw new Exception("此密钥不是DES密钥或不是加密机生成！");
			}
			if(key.length != 9){
				throw new Exception("此密钥长度不正确或不是加密机生成密钥！");
			}
		}
		
		//分散因子
		if(null != factor){
			// A null factor skips these rules. For example, 48 bytes passes, 24 bytes fails
			// because 24 % 16 = 8, and 144 bytes exceeds the 128 cap.
			if((factor.length % 16) != 0){
				throw new Exception("分散因子的长度必须是16的整数倍！");
			}
			if(factor.length > 128){
				throw new Exception("分散因子的长度不能超过128！");
			}
		}
		
		//会话密钥因子
		if(!sessionKeyType.equals(SessionKeyType.NO_SESSION_KEY)){
			if(null == sessinKeyfactor){
				throw new Exception("会话密钥不能为空！");
			}
			// MODE_1 needs an 8-byte factor, and MODE_2 or MODE_5 need a 16-byte one. Any other
			// type except NO_SESSION_KEY only needs the factor to be non-null.
			if(sessionKeyType.equals(SessionKeyType.MODE_1) && sessinKeyfactor.length != 8){
				throw new Exception("会话密钥产生模式为mode_1时，会话密钥因子长度必须为8！");
			}
			if((sessionKeyType.equals(SessionKeyType.MODE_2) || sessionKeyType.equals(SessionKeyType.MODE_5))
					&& sessinKeyfactor.length != 16){
				throw new Exception("会话密钥产生模式为mode_2,model_5时，会话密钥因子长度必须为16！");
			}
		}
		
		//明文
		if (content == null) {
			throw new Exception("明文不能为空！");
		}
		if(PaddingType.NOPADDING.equals(paddingType)){
			// For example, 12 bytes without padding fails because 12 % 8 = 4, while 16 bytes
			// passes.
			if((content.length % 8) != 0){
				throw new Exception("无填充方式时，明文长度必须是8的整数倍！");
			}
		}
		
		//初始化向量
		if(!AlgonrithMode.ECB.equals(mode)){
			// For any mode but ECB, the IV must be present and exactly 8 bytes.
			if(null == iv){
				throw new Exception("算法模式非ECB时，初始向量不能为空！");
			}
			if(iv.length != 8){
				throw new Exception("算法模式非ECB时，初始向量长度必须为8！");
			}
		}
	
	}
}
