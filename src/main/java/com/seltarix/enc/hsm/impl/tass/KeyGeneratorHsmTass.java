package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.inte.KeyGeneratorHsm;
import com.seltarix.enc.hsm.util.HsmConnection;
import com.seltarix.enc.util.HexBinary;

import java.util.ArrayList;
import java.util.List;

/**
 * 加密机 密钥对生成接口实现类
 * 继承自密钥生成的接口实现
 *
 */
public class KeyGeneratorHsmTass implements KeyGeneratorHsm {

	/**
	 * 导出加密的RSA公私钥对
	 *
	 * @param modul int， 模长
	 * @param exponent int, 指数
	 * @param password byte[]或int， 保护密钥（为int时表示LMK加密）
	 * @param pwdtype 保护密钥类型
	 * @param derivationFactor 分散因子，长度为16的整数倍，不可超过128
	 * @return byte[] 公钥模
	 *         byte[] 公钥指数
	 *         其后依次为加密机导出结果的第2至第7项
	 * @throws Exception  数据异常
	 */
	@Override
	public List<byte[]> exportRsaKeyPair(Integer modul, Integer exponent, Object password, 
			KeyType pwdtype, byte[] derivationFactor) throws Exception{
		// Null arguments fall back to exponent 3 and a 1024-bit modulus before validation, so a
		// null exponent always passes the check below.
		if ( exponent == null){
			exponent = 3;
		}
		if (modul == null){
			modul = 1024;
		}
		if (exponent != 3 && exponent != 65537){
			throw new Exception("公钥指数必须是3 或65537！");
		}
		// A null factor becomes an empty array, meaning no derivation. A non-null factor must be
		// 16, 32, … up to 128 bytes; an empty non-null array also passes.
		if( derivationFactor == null ){
			derivationFactor = new byte[0];
		}else if( derivationFactor.length%16 != 0 ){
			throw new Exception("分散因子的长度必须是16的整数倍！");
		}else if ( derivationFactor.length > 128 ){
			throw new Exception("分散因子的长度不能超过128！");
		}
		// An Integer password is passed to the HSM as an int, and a byte[] password together with
		// pwdtype.value. Any other type is rejected.
		if ( password == null){
			throw new Exception("保护密钥不能为空！");
		}else if( !(password instanceof Integer)
				&& !(password instanceof byte[])){
			throw new Exception("保护密钥类型只能是整数（1－2048）或byte[]！");
		}else if( password instanceof byte[] && pwdtype == null){
			throw new Exception("保护密钥为数组时，保护密钥类型不能为空！");
		}
		CardIssue connection = (CardIssue) HsmConnection.getConnection();
		List<byte[]> list;
		// A fresh pair is generated on every call. Only its encrypted private key (index 2) goes
		// to the export, and the public parts are read back from the export result.
		list = generateRsaKeyPair(modul, exponent);
		if (password instanceof Integer){
			list = connection.exportRsaKey(list.get(2), (int) password, derivationFactor);
		}else if (password instanceof  byte[]){
			list = connection.exportRsaKey(list.get(2), (byte[]) password, pwdtype.value, derivationFactor);
		}

		// Result layout is modulus, exponent, then export items 1 to 6. The export result must
		// hold at least seven entries, or get throws IndexOutOfBoundsException.
		List<byte[]> result = new ArrayList<>();
		byte[] resultTmp = list.get(0);
		List<byte[]> publickey = getModAndExp(HexBinary.encode(resultTmp));

		result.add(0,publickey.get(0));
		result.add(1,publickey.get(1));

		result.add(2,list.get(1));
		result.add(3,list.get(2));
		result.add(4,list.get(3));
		result.add(5,list.get(4));
		result.add(6,list.get(5));
		result.add(7,list.get(6));
		return result;
	}

	/**
	 * 对称密钥生成
	 *@param algonrith Algonrith, 算法
	 *
	 * @return byte[] 加密机生成的密钥
	 */
	@Override
	public byte[] symKeyGenerate(Algonrith algonrith) throws Exception {
		CardIssue connection = (CardIssue) HsmConnection.getConnection();
		// Always requested as a DEK-typed work key; the first returned entry is the key.
		List<byte[]> list = connection.generateWorkKey(algonrith.value, KeyType.DEK.value, 0);
		return list.get(0);
	}

	/**
	 * 生成RSA公私钥对
	 *
	 * @param modul int， 模长
	 * @param exponent int,公钥指数
	 *
	 * @return byte[] 公钥模
	 *         byte[] 公钥指数
	 *         byte[] 私钥（已加密）
	 */
	@Override
	public List<byte[]> generateRsaKeyPair(Integer modul, Integer exponent) throws Exception {
		if ( exponent == null)
			exponent = 3;
		if (modul == null)
			modul = 1024;
		if (exponent != 3 && exponent != 65537)
			throw new Exception("公钥指数必须是3 或65537！");
		
		List<byte[]> result = new ArrayList<>();
		CardIssue connection = (CardIssue) HsmConnection.getConnection();
		// Index 0 of the HSM result is the encoded public key, which is split below into modulus
		// and exponent; index 1 is the encrypted private key.
		List<byte[]> list= connection.genRsaKeypair(modul, exponent, 0);
		byte[] resultTmp = list.get(0);
		List<byte[]> publickey = getModAndExp(HexBinary.encode(resultTmp));

		result.add(0,publickey.get(0));
		result.add(1,publickey.get(1));
		
		result.add(2,list.get(1));
		
		return result;
	}

	/**
	 * 获取SM2公私钥对
	 *
	 * @return list<byte[]>
	 * byte[]公钥;
	 * byte[]私钥（已加密）;
	 * byte[]公钥的最后64字节;
	 */
	@Override
	public List<byte[]> generateSM2Keypair() throws Exception{
		CardIssue connection = (CardIssue) HsmConnection.getConnection();
		List<byte[]> resultTmp = connection.genSM2Keypair(0);
		byte[] publickey = new byte[64];
		byte[] pubk = resultTmp.get(0);
		// Copies the trailing 64 bytes of the public key; a key shorter than 64 bytes makes
		// arraycopy throw.
		System.arraycopy(pubk, pubk.length - 64, publickey, 0, 64);

		// Inserting at index 2 shifts any later HSM entries up by one.
		resultTmp.add(2,publickey);
		return resultTmp;
	}


	public byte[] symKeyExport(Algonrith algonrith, Object password, KeyType pwdtype) throws Exception{
		return null;
	}

	/**
	 * 导出加密的SM2公私钥对
	 *
	 * @param password byte[]或int， 保护密钥（为int时表示LMK加密）
	 * @param pwdtype 保护密钥类型
	 * @param derivationFactor 分散因子，长度为16的整数倍，不可超过128
	 * @return List<byte[]> 加密机导出结果，第3项插入生成的公钥的最后64字节
	 * @throws Exception  数据异常
	 */
	@Override
	public List<byte[]> exportSM2KeyPair(Object password, KeyType pwdtype,
	                                     byte[] derivationFactor) throws Exception {
		if( derivationFactor == null ){
			derivationFactor = new byte[0];
		}else if( derivationFactor.length%16 != 0 ){
			throw new Exception("分散因子的长度必须是16的整数倍！");
		}else if ( derivationFactor.length > 128 ){
			throw new Exception("分散因子的长度不能超过128！");
		}
		if ( password == null){
			throw new Exception("保护密钥不能为空！");
		}else if( !(password instanceof Integer)
				&& !(password instanceof byte[])){
			throw new Exception("保护密钥类型只能是整数（1－2048）或byte[]！");
		}else if( password instanceof byte[] && pwdtype == null){
			throw new Exception("保护密钥为数组时，保护密钥类型不能为空！");
		}

		List<byte[]> list;
		// A new SM2 pair is generated on each call: index 0 is the public key and index 1 the
		// encrypted private key.
		list = generateSM2Keypair();
		CardIssue connection = (CardIssue) HsmConnection.getConnection();
		List<byte[]> result;
		if (password instanceof Integer){
			result = connection.exportSM2Key(list.get(0), list.get(1), (int) password, derivationFactor);
		}else {
			result = connection.exportSM2Key(list.get(0), list.get(1), (byte[]) password, pwdtype.value, derivationFactor);
		}

		byte[] publickey = new byte[64];
		byte[] pubk = list.get(0);
		System.arraycopy(pubk, pubk.length - 64, publickey, 0, 64);

		// The 64-byte tail goes to index 2, the same position generateSM2Keypair uses.
		result.add(2,publickey);

		return result;
	}

	/**
	 * 从公钥获取模长和指数
	 *
	 * @param publickey 公钥
	 *
	 * @return List<byte[]> 模和指数
	 *
	 */
	private List<byte[]> getModAndExp(String publickey) {
		List<byte[]> result = new ArrayList<>();

		// The hex text is parsed as DER: a SEQUENCE holding the modulus INTEGER and the exponent
		// INTEGER. Lengths may use the short or the long form, and a leading 00 byte of the
		// modulus is skipped.
		int[] seq = readDerLength(publickey, 2);
		int[] mod = readDerLength(publickey, seq[1] + 2);
		int start = mod[1];
		int i = start + mod[0] * 2;
		if (publickey.startsWith("00", start)) {
			start += 2;
		}
		// The tag after the modulus is skipped and the next length gives the exponent length.
		int[] exp = readDerLength(publickey, i + 2);
		int j = exp[1];
		int k = exp[0];
		result.add(0,HexBinary.decode(publickey.substring(start, i)));
		result.add(1,HexBinary.decode(publickey.substring(j, j + k*2)));
		return result;
	}

	// Reads a DER length at hex offset pos; returns the length in bytes and the hex offset after it.
	private int[] readDerLength(String hex, int pos) {
		int len = Integer.valueOf(hex.substring(pos, pos + 2), 16);
		pos += 2;
		if (len > 0x80) {
			int n = len - 0x80;
			len = Integer.valueOf(hex.substring(pos, pos + n * 2), 16);
			pos += n * 2;
		}
		return new int[]{len, pos};
	}

	/**
	 * 通用派生密钥
	 * 
	 * @param originKey Object,源密钥（整数（1－2048）或byte[]）
	 * @param originKeyType KeyType,源密钥类型（originKey为byte[]时必填）
	 * @param derivationFactor byte[],分散因子，不能为空，长度为16的整数倍
	 * @param password Object,保护密钥（整数（1－2048）或byte[]）
	 * @param pwdtype KeyType,保护密钥类型（password为byte[]时必填）
	 * 
	 * @return List<byte[]> 加密机返回的派生结果
	 */
	@Override
	public List<byte[]> deriveKey(Object originKey, KeyType originKeyType,
                                  byte[] derivationFactor, Object password, KeyType pwdtype) throws Exception {
		if(originKey == null)
			throw new Exception("源密钥不能为空！");
		if(!(originKey instanceof Integer) && !(originKey instanceof byte[]))
			throw new Exception("源密钥类型只能是整数（1－2048）或byte[]！");
		if(originKey instanceof byte[] && originKeyType == null)
			throw new Exception("源密钥为数组时，源密钥类型不能为空！");
		if(password == null)
			throw new Exception("保护密钥不能为空！");
		if( !(password instanceof Integer) && !(password instanceof byte[]))
			throw new Exception("保护密钥类型只能是整数（1－2048）或byte[]！");
		if(password instanceof byte[] && pwdtype == null)
			throw new Exception("保护密钥为数组时，保护密钥类型不能为空！");
		
		// Unlike the export methods, a null factor is rejected here and no 128-byte limit applies.
		if( derivationFactor == null )
			throw new Exception("分散因子不能为空！");
		if( derivationFactor.length%16 != 0 )
			throw new Exception("分散因子的长度必须是16的整数倍！");
		
		CardIssue connection = (CardIssue) HsmConnection.getConnection();
		
		// The four calls cover each pairing of int and byte[] for the source key and the
		// protection key; the checks above leave byte[] with byte[] for the last call.
		if(originKey instanceof Integer && password instanceof Integer)
			return connection.generalDeriveKey((int)originKey, derivationFactor, (int)password);
		if(originKey instanceof Integer && password instanceof byte[])
			return connection.generalDeriveKey((int)originKey, derivationFactor, (byte[])password, pwdtype.value);
		if(originKey instanceof byte[] && password instanceof Integer)
			return connection.generalDeriveKey((byte[])originKey, originKeyType.value, derivationFactor, (int)password);
		return connection.generalDeriveKey((byte[])originKey, originKeyType.value, derivationFactor, (byte[])password, pwdtype.value);
	}
}
