/*
 * Generates symmetric secret keys and RSA key pairs, and returns them as encoded bytes, hex
 * strings, modulus/exponent pairs or Key objects. It also rebuilds RSA keys from those forms.
 * Every RSA getter calls getRSAKeyPair, which puts the public key at index 0 and the private key
 * at index 1, and the other getters rely on that order. Each call generates a new key, so two
 * getters called one after the other return unrelated keys. Encoded bytes are read back as X.509
 * for public keys or PKCS#8 for private keys, and modulus/exponent pairs go into the RSA spec
 * constructors.
 */
package com.seltarix.enc.util;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * RSA生成密钥对有两种方式：getEncoded（），注意区别，两种方式之间并不相通。
 */
public class KeyUtil {

	/**
	 * 获取对称密钥
	 * 
	 * @param 算法名称
	 * @return
	 * @throws Exception
	 */
	public static byte[] getSecretKey(String algorithm) throws Exception {
		// The generator is never initialized, so the key size and randomness are the provider's
		// defaults; an algorithm name that no provider supports throws NoSuchAlgorithmException.
		KeyGenerator kg = KeyGenerator.getInstance(algorithm);
		SecretKey secretKey = kg.generateKey();
		return secretKey.getEncoded();
	}
	/**
	 * 获取对称密钥
	 * 
	 * @param 算法名称
	 * @return
	 * @throws Exception
	 */
	public static String getSecretKeyHex(String algorithm) throws Exception {
		// Generates keys the same way as getSecretKey, then hex-encodes them; a separate call
		// never returns the same key.
		KeyGenerator kg = KeyGenerator.getInstance(algorithm);
		SecretKey secretKey = kg.generateKey();
		return HexBinary.encode(secretKey.getEncoded());
	}

	/**
	 * 获取RSA密钥对，返回byte[]类型
	 * 
	 * @param 密钥长度
	 * @return java.util.List<byte[]>是一个长度为2的集合，公钥对是集合index=0的值，私钥对是集合index=1的值
	 * @throws NoSuchAlgorithmException
	 */
	public static List<byte[]> getRSAKeyPairByteArray(int keyLength)
			throws NoSuchAlgorithmException {
		// Each Key is swapped for its getEncoded bytes in list order, so index 0 is the public
		// key's X.509 encoding and index 1 is the private key's PKCS#8 encoding. These match what
		// the byte-array parsers below expect.
		List<byte[]> byteKeyPari = new ArrayList<byte[]>();
		List<Key> keyPair = getRSAKeyPair(keyLength);
		for (Key key : keyPair) {
			byteKeyPari.add(key.getEncoded());
		}
		return byteKeyPari;
	}

	/**
	 * 获取RSA密钥对，返回16进制字符串类型
	 * 
	 * @param 密钥长度
	 * @return java.util.List<String>是一个长度为2的集合，公钥对是集合index=0的值，私钥对是集合index=1的值
	 * @throws NoSuchAlgorithmException
	 */
	public static List<String> getRSAKeyPairHexString(int keyLength)
			throws NoSuchAlgorithmException {
		// These hex strings decode back to bytes that getRSAPublicKeyWithByteArray and
		// getRSAPrivateKeyWithByteArray accept.
		List<String> hexKeyPair = new ArrayList<String>();
		List<Key> keyPair = getRSAKeyPair(keyLength);
		for (Key key : keyPair) {
			hexKeyPair.add(HexBinary.encode(key.getEncoded()));
		}
		return hexKeyPair;
	}

	/**
	 * 获取RSA密钥对，返回java.math.BigInteger类型
	 * 
	 * @param 密钥长度
	 * @return java.util.List<BigInteger []>是一个长度为2的集合，公钥对是集合index=0的值，私钥对是集合index
	 *         =1的值
	 * @throws NoSuchAlgorithmException
	 */
	public static List<BigInteger[]> getRSAKeyPairModulusAndExponentBigInteger(
			int keyLength) throws NoSuchAlgorithmException {
		// The casts depend on the order set by getRSAKeyPair. Both arrays hold the same modulus
		// and differ only in the exponent.
		List<BigInteger[]> publicKeyAndPrivateKey = new ArrayList<BigInteger[]>();
		List<Key> keyPair = getRSAKeyPair(keyLength);
		publicKeyAndPrivateKey
				.add(new BigInteger[] {
						((RSAPublicKey) keyPair.get(0)).getModulus(),
						((RSAPublicKey) keyPair.get(0)).getPublicExponent() });
		publicKeyAndPrivateKey
				.add(new BigInteger[] {
						((RSAPrivateKey) keyPair.get(1)).getModulus(),
						((RSAPrivateKey) keyPair.get(1)).getPrivateExponent() });
		return publicKeyAndPrivateKey;
	}

	/**
	 * 获取RSA密钥对，返回16进制字符串类型
	 * 
	 * @param 密钥长度
	 * @return java.util.List<String[]>是一个长度为2的集合，公钥对是集合index=0的值，私钥对是集合index=1
	 *         的值
	 * @throws NoSuchAlgorithmException
	 */
	public static List<String[]> getRSAKeyPairModulusAndExponentHexString(
			int keyLength) throws NoSuchAlgorithmException {
		// toString(16) has no fixed width and drops leading zeros; for example, a public exponent
		// of 65537 becomes "10001". new BigInteger(s, 16) parses the uppercase text back.
		List<String[]> hexPublicKeyAndPrivateKey = new ArrayList<String[]>();
		List<Key> keyPair = getRSAKeyPair(keyLength);
		hexPublicKeyAndPrivateKey.add(new String[] {
				((RSAPublicKey) keyPair.get(0)).getModulus().toString(16)
						.toUpperCase(),
				((RSAPublicKey) keyPair.get(0)).getPublicExponent()
						.toString(16).toUpperCase() });
		hexPublicKeyAndPrivateKey.add(new String[] {
				((RSAPrivateKey) keyPair.get(1)).getModulus().toString(16)
						.toUpperCase(),
				((RSAPrivateKey) keyPair.get(1)).getPrivateExponent()
						.toString(16).toUpperCase() });
		return hexPublicKeyAndPrivateKey;
	}

	/**
	 * 获取RSA密钥对，返回java.security.Key类型
	 * 
	 * @param 密钥长度
	 * @return java.util.List<Key>是一个长度为2的集合，公钥对是集合index=0的值，私钥对是集合index=1的值
	 * @throws NoSuchAlgorithmException
	 */
	public static List<Key> getRSAKeyPair(int keyLength)
			throws NoSuchAlgorithmException {
		// A length the provider does not support makes initialize throw the unchecked
		// InvalidParameterException, which is not declared here.
		List<Key> keyPair = new ArrayList<Key>();
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		keyPairGenerator.initialize(keyLength);
		KeyPair keyLengthPair = keyPairGenerator.generateKeyPair();
		PublicKey publicKey = keyLengthPair.getPublic();
		PrivateKey privateKey = keyLengthPair.getPrivate();
		// Adding the public key before the private key sets the index order that every caller
		// relies on.
		keyPair.add(publicKey);
		keyPair.add(privateKey);
		return keyPair;
	}

	/**
	 * @param keyBytes
	 *            字节数组类型的私钥
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey getRSAPrivateKeyWithByteArray(byte[] keyBytes)
			throws Exception {
		// keyBytes must be DER-encoded PKCS#8, such as index 1 of getRSAKeyPairByteArray; other
		// input makes generatePrivate throw InvalidKeySpecException.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		return privateKey;
	}

	/**
	 * @param keyBytes
	 *            字节数组类型的公钥
	 * @return
	 * @throws Exception
	 */
	public static PublicKey getRSAPublicKeyWithByteArray(byte[] keyBytes)
			throws Exception {
		// keyBytes must be an X.509 public key encoding, such as index 0 of
		// getRSAKeyPairByteArray.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		return publicKey;
	}

	/**
	 * @param modulus
	 *            密钥系数
	 * @param exponent
	 *            密钥指数
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey getRSAPrivateKeyWithBigInteger(BigInteger modulus,
			BigInteger exponent) throws Exception {
		// Builds a private key from just the modulus and private exponent, the pair found at index
		// 1 of getRSAKeyPairModulusAndExponentBigInteger.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPrivateKeySpec x509KeySpec = new RSAPrivateKeySpec(modulus, exponent);
		PrivateKey privateKey = keyFactory.generatePrivate(x509KeySpec);
		return privateKey;
	}

	/**
	 * @param modulus
	 *            密钥系数
	 * @param exponent
	 *            密钥指数
	 * @return
	 * @throws Exception
	 */
	public static PublicKey getRSAPublicKeyWithBigInteger(BigInteger modulus,
			BigInteger exponent) throws Exception {
		// Builds a public key from the modulus and public exponent, the pair found at index 0 of
		// getRSAKeyPairModulusAndExponentBigInteger.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPublicKeySpec x509KeySpec = new RSAPublicKeySpec(modulus, exponent);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		return publicKey;
	}
}
