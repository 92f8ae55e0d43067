package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import javax.crypto.Cipher;

/**
 * AES算法工具类
 * <p>
 */
public class AESUtil {

    /**
     * 使用给定的密钥、初始向量、模式和填充加密数据
     *
     * @param key      密钥,长度只能为 16,24,32字节
     * @param data     源数据
     * @param feedBack 模式.默认为ECB
     * @param padding  填充.默认为NoPadding
     * @param iv       初始向量.
     * @return 加密后的数据
     * @throws Exception 加密错误
     */
    public static byte[] encrypt(byte[] key, byte[] data, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        return CipherUtil.cipher(key, data, Cipher.ENCRYPT_MODE, Arithmetic.AES, feedBack, padding, iv);
    }

    /**
     * 使用给定的密钥、初始向量、模式和填充解密数据
     *
     * @param key      密钥,长度只能为 16,24,32字节
     * @param data     密文数据
     * @param feedBack 模式.默认为ECB
     * @param padding  填充.默认为NoPadding
     * @param iv       初始向量
     * @return 解密后的数据
     * @throws Exception 解密错误
     */
    public static byte[] decrypt(byte[] key, byte[] data, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        return CipherUtil.cipher(key, data, Cipher.DECRYPT_MODE, Arithmetic.AES, feedBack, padding, iv);
    }



    /**
     * 使用配置文件中密钥索引对应的密钥、给定的初始向量、模式和填充加密数据
     *
     * @param keyIndex 密钥索引,从配置文件中读取
     * @param data     源数据
     * @param feedBack 模式.默认为ECB
     * @param padding  填充.默认为NoPadding
     * @param iv       初始向量.
     * @return 加密后的数据
     * @throws Exception 加密错误
     */
    public static byte[] encryptWithKeyIndex(String keyIndex, byte[] data, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        return CipherUtil.cipherWithKeyIndex(keyIndex, data, Cipher.ENCRYPT_MODE, Arithmetic.AES, feedBack, padding, iv);
    }

    /**
     * 使用配置文件中密钥索引对应的密钥、给定的初始向量、模式和填充解密数据
     *
     * @param keyIndex 密钥索引,从配置文件中读取
     * @param data     密文数据
     * @param feedBack 模式.默认为ECB
     * @param padding  填充.默认为NoPadding
     * @param iv       初始化向量
     * @return 解密后的数据
     * @throws Exception 解密错误
     */
    public static byte[] decryptWithKeyIndex(String keyIndex, byte[] data, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        return CipherUtil.cipherWithKeyIndex(keyIndex, data, Cipher.DECRYPT_MODE, Arithmetic.AES, feedBack, padding, iv);
    }


}
