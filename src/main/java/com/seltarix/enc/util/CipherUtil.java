package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码算法工具
 * <p>
 */
public class CipherUtil {

    /**
     * 使用配置文件中密钥索引对应的密钥、给定的算法、模式、填充、初始向量加/解密
     *
     * @param keyIndex   密钥索引,从配置文件中读取
     * @param data       源数据
     * @param opmode     操作
     * @param arithmetic 算法
     * @param feedBack   模式.默认为ECB
     * @param padding    填充.默认为NoPadding
     * @param iv         初始向量.
     * @return 转换后的数据
     * @throws Exception 错误抛出
     */
    public static byte[] cipherWithKeyIndex(String keyIndex, byte[] data, int opmode, Arithmetic arithmetic, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        return cipher(HexBinary.decode(ConfigUtil.getProperties(keyIndex)), data, opmode, arithmetic, feedBack, padding, iv);
    }

    /**
     * 使用给定的十六进制密钥、算法、模式、填充、初始向量加/解密
     *
     * @param key        十六进制密钥
     * @param data       十六进制源数据
     * @param opmode     操作
     * @param arithmetic 算法
     * @param feedBack   模式.默认为ECB
     * @param padding    填充.默认为NoPadding
     * @param iv         初始向量.
     * @return 转换后的十六进制数据
     * @throws Exception 错误抛出
     */
    public static String cipher(String key, String data, int opmode, Arithmetic arithmetic, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        return HexBinary.encode(cipher(HexBinary.decode(key), HexBinary.decode(data), opmode, arithmetic, feedBack, padding, iv));
    }

    /**
     * 使用给定的密钥、算法、模式、填充、初始向量加/解密
     *
     * @param key        密钥
     * @param data       源数据,非AES且无填充时长度必须为 8的倍数
     * @param opmode     操作
     * @param arithmetic 算法
     * @param feedBack   模式.默认为ECB
     * @param padding    填充.默认为NoPadding
     * @param iv         初始向量.
     * @return 转换后的数据
     * @throws Exception 错误抛出
     */
    public static byte[] cipher(byte[] key, byte[] data, int opmode, Arithmetic arithmetic, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        if (key == null || key.length == 0) {
            throw new Exception("the key can not be null or length is 8 ");
        }
        if (data == null || data.length == 0) {
            throw new Exception("the data can not be null or length is 8 ");
        }
        if (padding == null) {
            padding = Padding.NoPadding;
        }
        //AES加密算法不用考虑数据长度
        if (!Arithmetic.AES.equals(arithmetic)) {
            //NoPadding时，长度必须为8的倍数
            if (Padding.NoPadding.equals(padding) && (data.length % 8) != 0) {
                throw new Exception("the data length must be multiple 8 when feedBack is null or NoPadding ");
            }
        }
        if (arithmetic == null) {
            throw new Exception("arithmetic param can not be null！");
        }

        if (feedBack == null) {
            feedBack = FeedBack.ECB;
        }


        if (arithmetic.equals(Arithmetic.DES) && (key.length != 8)) {
            throw new Exception("DES key length must be 8!");
        }
        if (arithmetic.equals(Arithmetic.DESede) && (key.length != 16 && key.length != 24)) {
            throw new Exception("3DES key length must be 16 or 24!");
        }

        String transformation = arithmetic.name() + "/" + feedBack.name() + "/" + padding.name();

        Key key2 = new SecretKeySpec(key, arithmetic.name());

        Cipher cipher = Cipher.getInstance(transformation);

        if (FeedBack.CBC.equals(feedBack)) {

            if (arithmetic.equals(Arithmetic.DES) || arithmetic.equals(Arithmetic.DESede)) {
                if (iv == null || iv.length != 8) {
                    throw new Exception("DES及3DES算法CBC模式时，初始向量不能为空，且长度只能为8！");
                }
            } else if (arithmetic.equals(Arithmetic.AES)) {
                if (iv == null || iv.length != 16) {
                    throw new Exception("AES算法CBC模式时，初始向量不能为空，且长度只能为16！");
                }
            }

            cipher.init(opmode, key2, new IvParameterSpec(iv));
        } else {
            cipher.init(opmode, key2);
        }

        return cipher.doFinal(data);
    }
}
