package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Hash;

import java.math.BigInteger;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * 公钥加密，私钥解密                              使用接收者的公钥进行加密  接收者使用自己的私钥进行解密
 * 私钥加密， 公钥解密                             使用发送者的私钥进行签名  接收者使用发送者的公钥进行验证签名
 * 
 */
public class RSAUtil {

	/**
	 * 使用字节数组类型的私钥加密
	 * @param privateKeyBytes 字节数组类型的私钥
	 * @param data 需要加密的字节数组
	 * @return 加密后的字节数组
	 * @throws Exception
	 */
	public static byte[] encryptByPrivateKey(byte[] privateKeyBytes,byte[] data) throws Exception{
		PrivateKey privateKey = KeyUtil.getRSAPrivateKeyWithByteArray(privateKeyBytes);
		return rsaCipher(privateKey, Cipher.ENCRYPT_MODE, data);
	}
	
	/**
	 * 使用字节数组类型的公钥加密
	 * @param publicKeyBytes 字节数组类型的公钥
	 * @param data 需要加密的字节数组
	 * @return 加密后的字节数组
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKey(byte[] publicKeyBytes,byte[] data) throws Exception{
		PublicKey publicKey = KeyUtil.getRSAPublicKeyWithByteArray(publicKeyBytes);
		return rsaCipher(publicKey, Cipher.ENCRYPT_MODE, data);
	}
	/**
	 * 使用字节数组类型的私钥解密
	 * @param privateKeyBytes 字节数组类型的私钥
	 * @param data 需要解密的字节数组
	 * @return 解密后的字节数组
	 * @throws Exception
	 */
	public static byte[] decryptByPrivateKey(byte[] privateKeyBytes,byte[] data) throws Exception{
		PrivateKey privateKey = KeyUtil.getRSAPrivateKeyWithByteArray(privateKeyBytes);
		return rsaCipher(privateKey, Cipher.DECRYPT_MODE, data);
	}
	
	/**
	 * 使用字节数组类型的公钥解密
	 * @param publicKeyBytes 字节数组类型的公钥
	 * @param data 需要解密的字节数组
	 * @return 解密后的字节数组
	 * @throws Exception
	 */
	public static byte[] decryptByPublicKey(byte[] publicKeyBytes,byte[] data) throws Exception{
		PublicKey publicKey = KeyUtil.getRSAPublicKeyWithByteArray(publicKeyBytes);
		return rsaCipher(publicKey, Cipher.DECRYPT_MODE, data);
	}
	
	/**
	 * 使用字节数组类型的私钥进行数字签名
	 * @param privateKeyBytes 字节数组类型的私钥
	 * @param data 需要签名的内容
	 * @param hash 哈希函数,可选MD5，SHA1，SHA224，SHA256，SHA384，SHA512，输入对应的字符串后自动拼接WithRSA
	 * @return 签名后的字节数组
	 * @throws Exception
	 */
	public static byte[] sign(byte[] privateKeyBytes,byte[] data,Hash hash) throws Exception{
		PrivateKey privateKey = KeyUtil.getRSAPrivateKeyWithByteArray(privateKeyBytes);
		Signature signature = Signature.getInstance(hash.name() + "withRSA");
		signature.initSign(privateKey);
		signature.update(data);
		return signature.sign();
	}
	
	/**
	 * @param publicKeyBytes 字节数组类型的公钥
	 * @param data 需要验证签名的内容
	 * @param hash 哈希函数,可选MD5，SHA1，SHA224，SHA256，SHA384，SHA512，输入对应的字符串后自动拼接WithRSA,必须与私钥签名使用的一致
	 * @param signed 签名后的字节数组
	 * @return 验证成功返回true，否则返回false
	 * @throws Exception
	 */
	public static boolean verify(byte[] publicKeyBytes,byte[] data,Hash hash,byte[] signed) throws Exception{
		PublicKey publicKey =KeyUtil.getRSAPublicKeyWithByteArray(publicKeyBytes);
		Signature signature = Signature.getInstance(hash.name() + "withRSA");
		signature.initVerify(publicKey);
		signature.update(data);
		return signature.verify(signed);
	}
	

	/**
	 * 使用系数和指数类型的私钥加密
	 * @param modulus 系数
	 * @param exponent 指数
	 * @param data 需要加密的字节数组
	 * @return 加密后的字节数组
	 * @throws Exception
	 */
	public static byte[] encryptByPrivateKey(String modulus,String exponent,byte[] data) throws Exception{
		PrivateKey privateKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(modulus,16),new BigInteger(exponent,16));
		return rsaCipher(privateKey, Cipher.ENCRYPT_MODE, data);
	}
	
	/**
	 * 使用系数和指数类型的公钥加密
	 * @param modulus 系数
	 * @param exponent 指数
	 * @param data 需要加密的字节数组
	 * @return 加密后的字节数组
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKey(String modulus,String exponent,byte[] data) throws Exception{
		PublicKey publicKey = KeyUtil.getRSAPublicKeyWithBigInteger(new BigInteger(modulus,16),new BigInteger(exponent,16));
		return rsaCipher(publicKey, Cipher.ENCRYPT_MODE, data);
	}
	/**
	 * 使用系数和指数类型的私钥解密
	 * @param modulus 系数
	 * @param exponent 指数
	 * @param data 需要解密的字节数组
	 * @return 解密后的字符组
	 * @throws Exception
	 */
	public static byte[] decryptByPrivateKey(String modulus,String exponent,byte[] data) throws Exception{
		PrivateKey privateKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(modulus,16),new BigInteger(exponent,16));
		return rsaCipher(privateKey, Cipher.DECRYPT_MODE, data);
	}
	
	/**
	 * 使用系数和指数类型的公钥解密
	 * @param modulus 系数
	 * @param exponent 指数
	 * @param data 需要解密的字节数组
	 * @return 解密后的字符组
	 * @throws Exception
	 */
	public static byte[] decryptByPublicKey(String modulus,String exponent,byte[] data) throws Exception{
		PublicKey publicKey = KeyUtil.getRSAPublicKeyWithBigInteger(new BigInteger(modulus,16),new BigInteger(exponent,16));
		return rsaCipher(publicKey, Cipher.DECRYPT_MODE, data);
	}
	
	/**
	 * 使用系数和指数类型的私钥进行数字签名
	 * @param modulus 系数
	 * @param exponent 指数
	 * @param data 需要签名的内容
	 * @param hash 哈希函数,可选MD5，SHA1，SHA224，SHA256，SHA384，SHA512，输入对应的字符串后自动拼接WithRSA
	 * @return 签名后的字符组
	 * @throws Exception
	 */
	public static byte[] sign(String modulus,String exponent,byte[] data,Hash hash) throws Exception{
		PrivateKey privateKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(modulus,16),new BigInteger(exponent,16));
		Signature signature = Signature.getInstance(hash.name() + "withRSA");
		signature.initSign(privateKey);
		signature.update(data);
		return signature.sign();
	}
	
	/**
	 * @param modulus 系数
	 * @param exponent 指数
	 * @param data 需要验证签名的内容
	 * @param hash 哈希函数,可选MD5，SHA1，SHA224，SHA256，SHA384，SHA512，输入对应的字符串后自动拼接WithRSA,必须与私钥签名使用的一致
	 * @param signed 签名后的字符组
	 * @return 验证成功返回true，否则返回false
	 * @throws Exception
	 */
	public static boolean verify(String modulus,String exponent,byte[] data,Hash hash,byte[] signed) throws Exception{
		PublicKey publicKey = KeyUtil.getRSAPublicKeyWithBigInteger(new BigInteger(modulus,16),new BigInteger(exponent,16));
		Signature signature = Signature.getInstance(hash.name() + "withRSA");
		signature.initVerify(publicKey);
		signature.update(data);
		return signature.verify(signed);
	}

	/**
	 * 使用密钥索引号的私钥加密
	 * @param privateKeyIndex 密钥索引号（私钥与私钥索引号在在配置文件里对应）
	 * @param data 需要加密的字节数组
	 * @return 加密后的字节数组
	 * @throws Exception
	 */
	public static byte[] encryptByPrivateKeyIndex(String privateKeyIndex,byte[] data) throws Exception{
		String key = ConfigUtil.getProperties(privateKeyIndex);
		if(key.indexOf(',') > 0){
			String[] keyTemp = key.split(",");
			if(keyTemp[1] == null || keyTemp[2] == null){
				throw new Exception("私钥系数或私钥指数不能为空！");
			}
			return encryptByPrivateKey(keyTemp[2],keyTemp[1],data);
		}
		return encryptByPrivateKey(HexBinary.decode(key),data);
	}
	
	/**
	 * 使用密钥索引号的公钥加密
	 * @param publicKeyIndex 密钥索引号（公钥与公钥索引号在在配置文件里对应）
	 * @param data 需要加密的字节数组
	 * @return 加密后的字节数组
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKeyIndex(String publicKeyIndex,byte[] data) throws Exception{
		String key = ConfigUtil.getProperties(publicKeyIndex);
		if(key.indexOf(',') > 0){
			String[] keyTemp = key.split(",");
			if(keyTemp[0] == null || keyTemp[2] == null){
				throw new Exception("公钥系数或公钥指数不能为空！");
			}
			return encryptByPublicKey(keyTemp[2],keyTemp[0],data);
		}
		return encryptByPublicKey(HexBinary.decode(key),data);
	}
	
	/**
	 * 使用密钥索引号的私钥解密
	 * @param privateKeyIndex 密钥索引号（私钥与私钥索引号在在配置文件里对应）
	 * @param data 需要解密的字节数组
	 * @return 解密后的字符组
	 * @throws Exception
	 */
	public static byte[] decryptByPrivateKeyIndex(String privateKeyIndex,byte[] data) throws Exception{
		String key = ConfigUtil.getProperties(privateKeyIndex);
		if(key.indexOf(',') > 0){
			String[] keyTemp = key.split(",");
			if(keyTemp[1] == null || keyTemp[2] == null){
				throw new Exception("私钥系数或私钥指数不能为空！");
			}
			return decryptByPrivateKey(keyTemp[2],keyTemp[1],data);
		}
		return decryptByPrivateKey(HexBinary.decode(key),data);
	}

	/**
	 * 使用密钥索引号的公钥解密
	 * @param publicKeyIndex 密钥索引号（公钥与公钥索引号在在配置文件里对应）
	 * @param data 需要解密的字节数组
	 * @return 解密后的字符组
	 * @throws Exception
	 */
	public static byte[] decryptByPublicKeyIndex(String publicKeyIndex,byte[] data) throws Exception{
		String key = ConfigUtil.getProperties(publicKeyIndex);
		if(key.indexOf(',') > 0){
			String[] keyTemp = key.split(",");
			if(keyTemp[0] == null || keyTemp[2] == null){
				throw new Exception("公钥系数或公钥指数不能为空！");
			}
			return decryptByPublicKey(keyTemp[2],keyTemp[0],data);
		}
		return decryptByPublicKey(HexBinary.decode(key),data);
	}
	
	
	/**
	 * 使用密钥索引号的私钥签名
	 * @param privateKeyIndex 密钥索引号（私钥与私钥索引号在在配置文件里对应）
	 * @param data 需要签名的内容
	 * @param hash 哈希函数,可选MD5，SHA1，SHA224，SHA256，SHA384，SHA512，输入对应的字符串后自动拼接WithRSA
	 * @return 签名后的字节数组
	 * @throws Exception
	 */
	public static byte[] signWithKeyIndex(String privateKeyIndex,byte[] data,Hash hash) throws Exception{
		String key = ConfigUtil.getProperties(privateKeyIndex);
		if(key.indexOf(',') > 0){
			String[] keyTemp = key.split(",");
			if(keyTemp[1] == null || keyTemp[2] == null){
				throw new Exception("私钥系数或私钥指数不能为空！");
			}
			return sign(keyTemp[2],keyTemp[1],data,hash);
		}
		return sign(HexBinary.decode(key),data,hash);
	}
	
	/**
	 * 使用密钥索引号的公钥验证签名
	 * @param publicKeyIndex 密钥索引号（公钥与公钥索引号在在配置文件里对应）
	 * @param data 需要验证签名的内容
	 * @param hash 哈希函数,可选MD5，SHA1，SHA224，SHA256，SHA384，SHA512，输入对应的字符串后自动拼接WithRSA,必须与私钥签名使用的一致
	 * @param signed 签名后的字节数组
	 * @return 验证成功返回true，否则返回false
	 * @throws Exception
	 */
	public static boolean verifyWithKeyIndex(String publicKeyIndex,byte[] data,Hash hash,byte[] signed) throws Exception{
		String key = ConfigUtil.getProperties(publicKeyIndex);
		if(key.indexOf(',') > 0){
			String[] keyTemp = key.split(",");
			if(keyTemp[0] == null || keyTemp[2] == null){
				throw new Exception("公钥系数或公钥指数不能为空！");
			}
			return verify(keyTemp[2],keyTemp[0],data,hash,signed);
		}
		return verify(HexBinary.decode(key),data,hash,signed);
	}
	
	/**
	 * @param key 密钥对象PublicKey/PrivateKey
	 * @param cipherMode 加密：Cipher.ENCRYPT_MODE  解密：Cipher.DECRYPT_MODE
	 * @param data 需要处理的数据
	 * @return 处理后的数据
	 * @throws Exception
	 */
	private static byte[] rsaCipher(Key key,int cipherMode,byte[] data) throws Exception{
		String algorithm = key.getAlgorithm();
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(cipherMode,key);
		return cipher.doFinal(data);
	}

	/**
	 * RSA私钥索引加密，要求原始数据长度要等于模长，不足时需要用0或FF补齐
	 * @param privateKeyIndex 密钥索引号（私钥与私钥索引号在在配置文件里对应）
	 * @param rawData 需要加密的数据
	 * @return  返回加密后的数据
	 * @throws Exception
	 */
	public static byte[] encryptWithPrivateKeyIndexNoPadding(String privateKeyIndex,byte[] rawData) throws Exception{
		PrivateKey privateKey = null;
		String key = ConfigUtil.getProperties(privateKeyIndex);
		if(key.indexOf(',') > 0){
			String[] keyTemp = key.split(",");
			if(keyTemp[1] == null || keyTemp[2] == null){
				throw new Exception("私钥系数或私钥指数不能为空！");
			}
			privateKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(keyTemp[2],16), new BigInteger(keyTemp[1],16));
		}else{
			privateKey = KeyUtil.getRSAPrivateKeyWithByteArray(HexBinary.decode(key));
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE,privateKey);
	    return cipher.doFinal(rawData);
	}
	
	/**
	 * RSA公钥索引解密
	 * @param publicKeyIndex 密钥索引号（公钥与公钥索引号在在配置文件里对应）
	 * @param encryptData 加密后需要解密的数据
	 * @return 返回解密后的数据
	 * @throws Exception
	 */
	public static byte[] decryptWithPublicKeyIndexNoPadding(String publicKeyIndex,byte[] encryptData) throws Exception{
		PublicKey publicKey = null;
		String key = ConfigUtil.getProperties(publicKeyIndex);
		if(key.indexOf(',') > 0){
			String[] keyTemp = key.split(",");
			if(keyTemp[0] == null  || keyTemp[2] == null){
				throw new Exception("公钥系数或公钥指数不能为空！");
			}
			publicKey = KeyUtil.getRSAPublicKeyWithBigInteger(new BigInteger(keyTemp[2],16), new BigInteger(keyTemp[0],16));
		}else{
			publicKey = KeyUtil.getRSAPublicKeyWithByteArray(HexBinary.decode(key));
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE,publicKey);
	    return cipher.doFinal(encryptData);
	}
   
	/**
	 * 私钥解密，要求密文数据长度要等于模长，不足时需要用0或FF补齐
	 * @param modulus 模
	 * @param exponent 指数
	 * @param encryptData 待解密数据
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptWithPrivateKeyNoPadding(String modulus,String exponent,byte[] encryptData) throws Exception{
		PrivateKey privateKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(modulus,16), new BigInteger(exponent,16));
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE,privateKey);
	    return cipher.doFinal(encryptData);
	}
	/**
	 * 公钥加密：要求加密数据长度要等于模长度，不足时需要用0或FF补齐
	 * @param modulus
	 * @param exponent
	 * @param rawData
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptWithPublicKeyNoPadding(String modulus,String exponent,byte[] rawData) throws Exception{
		PrivateKey privateKey = KeyUtil.getRSAPrivateKeyWithBigInteger(new BigInteger(modulus,16), new BigInteger(exponent,16));
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE,privateKey);
	    return cipher.doFinal(rawData);
	}
}
