/*
 * Encrypts or decrypts a whole file on the security module through the shared CardIssue
 * connection, in ECB mode, one bufferSize chunk at a time. The key is either an Integer index of a
 * key held in the device, or byte[] key ciphertext that is passed with the DEK key type. Both
 * methods check that the source exists, create the destination's parent directories and replace
 * any old destination file. They then write each processed chunk in the order it was read.
 */
package com.seltarix.enc.hsm.impl.tass;

import cn.tass.hsmApi.financial.CardIssue;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.FileHsm;
import com.seltarix.enc.hsm.util.HsmConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHsmTass implements FileHsm {
	/**
	 * Read chunk size. 1024 is a multiple of the 8-byte block, so a full chunk needs no padding.
	 */
	private int bufferSize = 1024;

	/**
	 * 文件加密
	 * 
	 * @param key
	 *            密钥索引（Integer）或密钥密文（byte[]）
	 * @param paddingType
	 * @param src
	 *            输入文件的绝对路径
	 * @param dest
	 *            输出文件的绝对路径
	 * @throws Exception
	 */
	@Override
	public void encrypt(Object key, PaddingType paddingType, String src, String dest) throws Exception {
		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		File fsrc = new File(src);
		File fdest = new File(dest);
		if (!fsrc.exists()) {
			throw new Exception("源文件不存在！");
		}
		// 判断上级目录
		String destParent = fdest.getParent();
		// dest must include a directory part, because getParent returns null for a bare name and
		// the File constructor then fails.
		File parent = new File(destParent);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (fdest.exists()) {
			fdest.delete();
		}
		fdest.createNewFile();

		byte[] bytePadding = new byte[0];
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);

			byte[] byteTemp = new byte[bufferSize];
			int length = 0;
			byte[] data = null;

			// 密码机内部密钥索引
			if (key instanceof Integer) {
				boolean paddingFlag = false;
				// Each chunk is copied into an array of its exact length because the buffer may be
				// only partly filled. The returned ciphertext then becomes the buffer for the next
				// read.
				while ((length = in.read(byteTemp)) > 0) {
					data = new byte[length];
					System.arraycopy(byteTemp, 0, data, 0, length);

					// A chunk that is not a whole number of blocks takes the caller's padding. For
					// example, the final 300 bytes of a 2348-byte file, read as 1024, 1024 and 300
					// bytes, are padded. Whole-block chunks are encrypted unpadded.
					if (length % 8 != 0) {
						paddingFlag = true;
						byteTemp = cardIssue.dataEncrypt(AlgonrithMode.ECB.value, (int) key, null, SessionKeyType.NO_SESSION_KEY.value, null,
								paddingType.value, data, null);
					} else {
						byteTemp = cardIssue.dataEncrypt(AlgonrithMode.ECB.value, (int) key, null, SessionKeyType.NO_SESSION_KEY.value, null,
								PaddingType.NOPADDING.value, data, null);
					}
					out.write(byteTemp);
				}

				// If every chunk was whole blocks, as with a 2048-byte file, no padding has been
				// applied yet. An empty input is therefore encrypted with the padding type and
				// appended, and decrypt strips it from the final chunk.
				if (!paddingFlag) {
					byteTemp = cardIssue.dataEncrypt(AlgonrithMode.ECB.value, (int) key, null, SessionKeyType.NO_SESSION_KEY.value, null, paddingType.value, bytePadding,
							null);
					out.write(byteTemp);
				}
			} else {
				// Same flow with the key given as ciphertext bytes.
				boolean paddingFlag = false;
				while ((length = in.read(byteTemp)) > 0) {
					data = new byte[length];
					System.arraycopy(byteTemp, 0, data, 0, length);

					if (length % 8 != 0) {
						// 不足8字节加密需要填充
						paddingFlag = true;
						byteTemp = cardIssue.dataEncrypt(AlgonrithMode.ECB.value, (byte[]) key, KeyType.DEK.value, null, SessionKeyType.NO_SESSION_KEY.value, null, paddingType.value, data,
								null);
					} else {
						byteTemp = cardIssue.dataEncrypt(AlgonrithMode.ECB.value, (byte[]) key, KeyType.DEK.value, null, SessionKeyType.NO_SESSION_KEY.value, null, PaddingType.NOPADDING.value,
								data, null);
					}
					out.write(byteTemp);
				}

				if (!paddingFlag) {
					byteTemp = cardIssue.dataEncrypt(AlgonrithMode.ECB.value, (byte[]) key, KeyType.DEK.value, null, SessionKeyType.NO_SESSION_KEY.value, null, paddingType.value, bytePadding,
							null);
					out.write(byteTemp);
				}
			}
		} catch (Exception e1) {
			// After the trace is printed the exception is rethrown, and finally closes both
			// streams, so dest may keep partial output.
			e1.printStackTrace();
			throw e1;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 文件解密
	 * 
	 * @param key
	 *            密钥索引（Integer）或密钥密文（byte[]）
	 * @param paddingType
	 * @param src
	 *            输入文件的绝对路径
	 * @param dest
	 *            输出文件的绝对路径
	 * @throws Exception
	 */
	@Override
	public void decrypt(Object key, PaddingType paddingType, String src, String dest) throws Exception {
		// 解密
		CardIssue cardIssue = (CardIssue) HsmConnection.getConnection();
		File fsrc = new File(src);
		File fdest = new File(dest);
		if (!fsrc.exists()) {
			throw new Exception("源文件不存在！");
		}
		// 判断上级目录
		String destParent = fdest.getParent();
		File parent = new File(destParent);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (fdest.exists()) {
			fdest.delete();
		}
		fdest.createNewFile();

		int length = 0;
		byte[] b = null;

		InputStream in = null;
		OutputStream out = null;
		try {
			// The remaining byte count is reduced by each read, so the read that brings it to zero
			// is known to be the last.
			long totalLength = (new File(src)).length();
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);

			b = new byte[bufferSize];
			byte[] data = null;

			if (key instanceof Integer) {
				// 密码机内部密钥索引
				while ((length = in.read(b)) > 0) {
					totalLength -= length;
					data = new byte[length];
					System.arraycopy(b, 0, data, 0, length);
					// Only the last chunk is decrypted with the caller's padding type, and earlier
					// ones use NOPADDING. For example, a 2056-byte file reads as 1024, 1024 and 8
					// bytes, and only the 8-byte chunk has padding removed.
					if (totalLength == 0) {
						// 最后一条
						b = cardIssue.dataDecrypt(AlgonrithMode.ECB.value, (int) key, null, SessionKeyType.NO_SESSION_KEY.value, null, paddingType.value, data, null);
					} else {
						b = cardIssue.dataDecrypt(AlgonrithMode.ECB.value, (int) key, null, SessionKeyType.NO_SESSION_KEY.value, null, PaddingType.NOPADDING.value, data, null);
					}

					if (b != null) {
						out.write(b);
					}
				}
			} else {
				while ((length = in.read(b)) > 0) {
					totalLength -= length;
					data = new byte[length];
					System.arraycopy(b, 0, data, 0, length);
					if (totalLength == 0) {
						// 最后一条
						b = cardIssue.dataDecrypt(AlgonrithMode.ECB.value, (byte[]) key, KeyType.DEK.value, null, SessionKeyType.NO_SESSION_KEY.value, null, paddingType.value, data, null);
					} else {
						b = cardIssue.dataDecrypt(AlgonrithMode.ECB.value, (byte[]) key, KeyType.DEK.value, null, SessionKeyType.NO_SESSION_KEY.value, null, PaddingType.NOPADDING.value, data,
								null);
					}
					if (b != null) {
						out.write(b);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
}
