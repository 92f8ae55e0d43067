/*
 * Holds secure-keyboard input one character at a time. getMappedValue seals a key label under the
 * per-instance memory key, insertMappedValue checks such a sealed value and appends it, and every
 * read (encryption, regex check, comparison) opens all values into a temporary buffer that is
 * zeroed afterwards. setServerRandom must come before getEncryptedValue and
 * getEncryptedClientRandom, and both outputs must be taken after the same setServerRandom, because
 * each call replaces the client random. The full state can be written to and restored from a
 * Parcel.
 */
package com.lorvatix.mobile.sipcryptor;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.lorvatix.mobile.log.CodeException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密内核：输入的每个字符只以密文形式保存在内存中（每个实例一把随机的 AES 密钥，AES/GCM）。
 * <p>
 * 输出给服务器的密文：客户端随机数 C（16 字节）在每次设置服务器随机数 S 时重新生成。
 * 取 D = SHA-256(S 的 UTF-8 字节 || C)，对称算法的密钥为 D 的前 keyLen 字节，CBC 的 IV 为其后 blockSize 字节
 * （AES：16 + 16，3DES：24 + 8），以 PKCS5 填充加密输入的 UTF-8 字节，得到加密值。
 * C 本身以 D0 = SHA-256(S) 按同样方式导出的密钥与 IV 加密，得到加密的客户端随机数（十六进制）。
 * 服务器凭自己下发的 S 先解出 C，再解出输入。
 */
public class SipCryptor implements Parcelable {

	/** 对称算法类型 */
	public static final int KEY_ALG_TYPE_AES = 0;
	public static final int KEY_ALG_TYPE_DESEDE = 1;

	/** 加密值的输出格式 */
	public static final int OUTPUT_VALUE_TYPE_HEX = 0;
	public static final int OUTPUT_VALUE_TYPE_BASE64 = 1;

	public static final int ERROR_CRYPTO = 0xB0010001;
	public static final int ERROR_SERVER_RANDOM_EMPTY = 0xB0010002;
	public static final int ERROR_REGEX = 0xB0010003;
	public static final int ERROR_ALG_TYPE = 0xB0010004;

	private static final String MEMORY_TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * Each sealed value is the nonce followed by ciphertext and a 16-byte GCM tag, so a one-byte
	 * UTF-8 label gives 12 + 1 + 16 = 29 bytes.
	 */
	private static final int NONCE_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final byte[] memoryKey;
	private final List<byte[]> characters = new ArrayList<byte[]>();
	/**
	 * Empty means not set: serverRandomBytes rejects it, and setServerRandom stores null as empty.
	 */
	private String serverRandom = "";
	/**
	 * Random from construction and replaced on every setServerRandom, so the encrypted value and
	 * the encrypted client random must both be taken after the last setServerRandom.
	 */
	private byte[] clientRandom = new byte[16];
	private int keyAlgType = KEY_ALG_TYPE_AES;
	private String matchReg;

	/**
	 * Only createInstance and the Parcel creator build instances; the key array is kept as passed
	 * in.
	 */
	private SipCryptor(byte[] memoryKey) {
		this.memoryKey = memoryKey;
		RANDOM.nextBytes(clientRandom);
	}

	public static SipCryptor createInstance(Context context) throws CodeException {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			// 128 bits, that is 16 bytes, which is the AES key used by the memory cipher.
			generator.init(128, RANDOM);
			return new SipCryptor(generator.generateKey().getEncoded());
		} catch (GeneralSecurityException e) {
			throw new CodeException(ERROR_CRYPTO, e.getMessage());
		}
	}

	public void setServerRandom(String serverRandom) {
		this.serverRandom = serverRandom == null ? "" : serverRandom;
		RANDOM.nextBytes(clientRandom);
	}

	public void setMatchReg(String matchReg) {
		this.matchReg = matchReg;
	}

	/**
	 * Checked only when encrypting: an unknown value is stored here, and transferCipher then
	 * throws ERROR_ALG_TYPE.
	 */
	public void setKeyAlgType(int keyAlgType) {
		this.keyAlgType = keyAlgType;
	}

	/**
	 * 把按键字符映射为内存中的密文（随机 nonce，相同字符每次不同）
	 */
	public byte[] getMappedValue(String label) throws CodeException {
		byte[] nonce = new byte[NONCE_LENGTH];
		RANDOM.nextBytes(nonce);
		// A fresh nonce on every call makes the same label seal to different bytes each time;
		// label must not be null.
		byte[] sealed = memoryCipher(Cipher.ENCRYPT_MODE, nonce, label.getBytes(StandardCharsets.UTF_8), 0);
		byte[] value = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
		System.arraycopy(sealed, 0, value, NONCE_LENGTH, sealed.length);
		return value;
	}

	public void insertMappedValue(byte[] mappedValue) throws CodeException {
		// 只接受本实例映射出的值：认证失败即抛出
		Arrays.fill(openMappedValue(mappedValue), (byte) 0);
		// A clone is stored so that later changes to the caller's array cannot alter the input.
		characters.add(mappedValue.clone());
	}

	public void deleteCharacter() {
		if (!characters.isEmpty()) {
			// Removes the last character entered; on empty input it does nothing.
			characters.remove(characters.size() - 1);
		}
	}

	public void clearAllCharacters() {
		characters.clear();
	}

	public String getEncryptedValue(int outputValueType) throws CodeException {
		// Every stored character is opened here, so a stored value that fails authentication
		// throws ERROR_CRYPTO before anything is encrypted.
		byte[] plain = plainInput();
		try {
			// The seed is S followed by C in a new array from concat; transferCipher zeroes the
			// seed it receives, so clientRandom itself stays intact.
			byte[] encrypted = transferCipher(plain, concat(serverRandomBytes(), clientRandom));
			// Base64 is used only for OUTPUT_VALUE_TYPE_BASE64; any other value, not only HEX,
			// gives upper-case hex.
			return outputValueType == OUTPUT_VALUE_TYPE_BASE64 ? Base64.encodeToString(encrypted, Base64.NO_WRAP)
					: toHex(encrypted);
		} finally {
			// The plaintext is zeroed even when encryption throws.
			Arrays.fill(plain, (byte) 0);
		}
	}

	public String getEncryptedClientRandom() throws CodeException {
		// For AES the 16-byte random pads to 32 bytes, because PKCS5 adds a full block to aligned
		// data, which gives 64 hex characters; with 3DES it becomes 24 bytes, or 48 hex
		// characters.
		return toHex(transferCipher(clientRandom, serverRandomBytes()));
	}

	/**
	 * 输入是否整体匹配正则；regex 为 null 时用 setMatchReg 设置的规则
	 */
	public boolean checkCharactersMatchReg(String regex) throws CodeException {
		String rule = regex != null ? regex : matchReg;
		if (rule == null) {
			// With no rule at all, any input counts as a match, even an empty one.
			return true;
		}
		byte[] plain = plainInput();
		try {
			// For example, the rule \d{6} accepts 123456 but rejects 1234567.
			return Pattern.matches(rule, new String(plain, StandardCharsets.UTF_8));
		} catch (PatternSyntaxException e) {
			throw new CodeException(ERROR_REGEX, e.getMessage());
		} finally {
			Arrays.fill(plain, (byte) 0);
		}
	}

	public boolean checkInputValueMatch(SipCryptor other) throws CodeException {
		if (other == null) {
			return false;
		}
		byte[] mine = plainInput();
		byte[] theirs = other.plainInput();
		try {
			// isEqual compares every byte instead of stopping at the first difference, and inputs
			// of different lengths are unequal.
			return MessageDigest.isEqual(mine, theirs);
		} finally {
			Arrays.fill(mine, (byte) 0);
			Arrays.fill(theirs, (byte) 0);
		}
	}

	public void destroy() {
		characters.clear();
		// Overwrites the key and client random in place instead of only dropping the references.
		Arrays.fill(memoryKey, (byte) 0);
		Arrays.fill(clientRandom, (byte) 0);
	}

	/**
	 * Joins the opened characters in order: each step builds a new array and zeroes the previous
	 * buffer and the opened piece, so only the returned array holds the whole text, and the caller
	 * has to zero it. For example, characters '1' and '2' give bytes 0x31 0x32.
	 */
	private byte[] plainInput() throws CodeException {
		byte[] all = new byte[0];
		for (byte[] c : characters) {
			byte[] plain = openMappedValue(c);
			byte[] joined = concat(all, plain);
			Arrays.fill(all, (byte) 0);
			Arrays.fill(plain, (byte) 0);
			all = joined;
		}
		return all;
	}

	private byte[] openMappedValue(byte[] value) throws CodeException {
		// A value no longer than the 12-byte nonce cannot hold any ciphertext, so it is rejected
		// before decryption.
		if (value == null || value.length <= NONCE_LENGTH) {
			throw new CodeException(ERROR_CRYPTO, "invalid mapped value");
		}
		// The first 12 bytes are the nonce; decryption starts after them and checks the GCM tag,
		// so a value that was altered or sealed under another key throws.
		return memoryCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(value, NONCE_LENGTH), value, NONCE_LENGTH);
	}

	private byte[] memoryCipher(int mode, byte[] nonce, byte[] data, int offset) throws CodeException {
		try {
			Cipher cipher = Cipher.getInstance(MEMORY_TRANSFORMATION);
			// A new Cipher on every call; getMappedValue supplies the fresh nonce that GCM needs
			// for each encryption under the same key.
			cipher.init(mode, new SecretKeySpec(memoryKey, "AES"), new GCMParameterSpec(128, nonce));
			return cipher.doFinal(data, offset, data.length - offset);
		} catch (GeneralSecurityException e) {
			throw new CodeException(ERROR_CRYPTO, e.getMessage());
		}
	}

	private byte[] serverRandomBytes() throws CodeException {
		if (serverRandom.isEmpty()) {
			throw new CodeException(ERROR_SERVER_RANDOM_EMPTY, "server random is not set");
		}
		return serverRandom.getBytes(StandardCharsets.UTF_8);
	}

	private byte[] transferCipher(byte[] data, byte[] keySeed) throws CodeException {
		String algorithm;
		int keyLength;
		if (keyAlgType == KEY_ALG_TYPE_AES) {
			algorithm = "AES";
			keyLength = 16;
		} else if (keyAlgType == KEY_ALG_TYPE_DESEDE) {
			algorithm = "DESede";
			keyLength = 24;
		} else {
			throw new CodeException(ERROR_ALG_TYPE, "unknown key algorithm type " + keyAlgType);
		}
		byte[] digest = null;
		try {
			// The 32-byte digest is split exactly, because keyLength plus the block size is 32 for
			// both algorithms; a longer key would make the IV read past the end of the digest.
			digest = MessageDigest.getInstance("SHA-256").digest(keySeed);
			Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, keyLength, algorithm),
					new IvParameterSpec(digest, keyLength, cipher.getBlockSize()));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CodeException(ERROR_CRYPTO, e.getMessage());
		} finally {
			// Zeroes the caller's seed array in place, so callers must pass a throwaway array and
			// never a field.
			Arrays.fill(keySeed, (byte) 0);
			if (digest != null) {
				Arrays.fill(digest, (byte) 0);
			}
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Upper case with two digits per byte, so byte -1 becomes FF.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match createFromParcel exactly.
		dest.writeByteArray(memoryKey);
		dest.writeInt(characters.size());
		for (byte[] c : characters) {
			dest.writeByteArray(c);
		}
		dest.writeString(serverRandom);
		dest.writeByteArray(clientRandom);
		dest.writeInt(keyAlgType);
		dest.writeString(matchReg);
	}

	public static final Creator<SipCryptor> CREATOR = new Creator<SipCryptor>() {
		@Override
		public SipCryptor createFromParcel(Parcel source) {
			// The key read from the parcel opens the sealed values read from it, so a restored
			// instance returns the same input.
			SipCryptor cryptor = new SipCryptor(source.createByteArray());
			// Reads the count written first, then exactly that many sealed values.
			for (int i = source.readInt(); i > 0; i--) {
				cryptor.characters.add(source.createByteArray());
			}
			cryptor.serverRandom = source.readString();
			cryptor.clientRandom = source.createByteArray();
			cryptor.keyAlgType = source.readInt();
			cryptor.matchReg = source.readString();
			return cryptor;
		}

		@Override
		public SipCryptor[] newArray(int size) {
			return new SipCryptor[size];
		}
	};
}
