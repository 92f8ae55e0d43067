package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Arithmetic;
import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DESede算法工具类
 * <p>
 */
public class DESedeUtil {

    /**
     * 使用给定的密钥、初始向量、模式和填充加密数据
     *
     * @param key      密钥,长度为 16或24字节,16字节时以前8字节补齐为24字节
     *                 例:K1=0101010101010101,K2=0101010101010101,K3=0101010101010101.
     *                 所以:Key=0101010101010101 0101010101010101 0101010101010101
     * @param data     源数据
     * @param feedBack 模式.默认为ECB
     * @param padding  填充.默认为NoPadding
     * @param iv       初始向量.
     * @return 加密后的数据
     * @throws Exception 加密错误
     */
    public static byte[] encrypt(byte[] key, byte[] data, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        byte[] key2 = new byte[24];
        if (key.length == 16) {
            //3Des 16密，此处添加前8字节
            System.arraycopy(key, 0, key2, 0, 16);
            System.arraycopy(key, 0, key2, 16, 8);
        } else {
            key2 = key;
        }

        return CipherUtil.cipher(key2, data, Cipher.ENCRYPT_MODE, Arithmetic.DESede, feedBack, padding, iv);
    }

    /**
     * 使用给定的密钥、初始向量、模式和填充解密数据
     *
     * @param key      密钥,长度为 16或24字节,16字节时以前8字节补齐为24字节
     *                 例:K1=0101010101010101,K2=0101010101010101,K3=0101010101010101.
     *                 所以:Key=0101010101010101 0101010101010101 0101010101010101
     * @param data     密文数据
     * @param feedBack 模式.默认为ECB
     * @param padding  填充.默认为NoPadding
     * @param iv       初始向量
     * @return 解密后的数据
     * @throws Exception 解密错误
     */
    public static byte[] decrypt(byte[] key, byte[] data, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        byte[] key2 = new byte[24];
        if (key.length == 16) {
            //3Des 16密，此处添加前8字节
            System.arraycopy(key, 0, key2, 0, 16);
            System.arraycopy(key, 0, key2, 16, 8);
        } else {
            key2 = key;
        }

        return CipherUtil.cipher(key2, data, Cipher.DECRYPT_MODE, Arithmetic.DESede, feedBack, padding, iv);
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

        return encrypt(HexBinary.decode(ConfigUtil.getProperties(keyIndex)), data, feedBack, padding, iv);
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
     * @throws Exception 错误解密
     */
    public static byte[] decryptWithKeyIndex(String keyIndex, byte[] data, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        return decrypt(HexBinary.decode(ConfigUtil.getProperties(keyIndex)), data, feedBack, padding, iv);
    }

    //-------------------------------------------------------------------------------------

    /**
     * 使用配置文件中密钥索引对应的密钥、给定的初始向量和模式加密文件
     *
     * @param keyIndex   密钥索引,从配置文件中读取
     * @param sourcePath 源文件路径
     * @param destPath   目标文件路径
     * @param feedBack   模式
     * @param padding    填充
     * @param iv         初始向量.
     * @throws Exception 错误加密
     */
    public static void encryptFileWithKeyIndex(String keyIndex, String sourcePath, String destPath, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        cipherFileWithKeyIndex(Cipher.ENCRYPT_MODE, keyIndex, sourcePath, destPath, feedBack, padding, iv);
    }


    /**
     * 使用配置文件中密钥索引对应的密钥、给定的初始向量和模式解密文件
     *
     * @param keyIndex   密钥索引,从配置文件中读取
     * @param sourcePath 密文文件路径
     * @param destPath   目标文件路径
     * @param feedBack   模式
     * @param padding    填充
     * @param iv         初始化向量
     * @throws Exception 错误抛出
     */
    public static void decryptFileWithKeyIndex(String keyIndex, String sourcePath, String destPath, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        cipherFileWithKeyIndex(Cipher.DECRYPT_MODE, keyIndex, sourcePath, destPath, feedBack, padding, iv);
    }


    /**
     * 根据配置文件中密钥索引对应密钥加密或解密文件,文件读写时的异常只打印不抛出
     *
     * @param opmode     Cipher.DECRYPT_MODE / Cipher.ENCRYPT_MODE
     * @param keyIndex   密钥索引,从配置文件中读取
     * @param sourcePath 源文件路径
     * @param destPath   目标文件路径,不存在则创建
     * @throws Exception 密钥或初始化错误
     */
    public static void cipherFileWithKeyIndex(int opmode, String keyIndex, String sourcePath, String destPath, FeedBack feedBack, Padding padding, byte[] iv) throws Exception {

        Cipher cipher = Cipher.getInstance(Arithmetic.DESede.name() + "/" + (feedBack == null ? FeedBack.ECB : feedBack).name()
                + "/" + (padding == null ? Padding.PKCS5Padding : padding).name());
        byte[] key = HexBinary.decode(ConfigUtil.getProperties(keyIndex));
        if (key.length == 16) {
            //3Des 16密，此处添加前8字节
            key = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key, 16, 8);
        }
        Key key2 = new SecretKeySpec(key, Arithmetic.DESede.name());

        if (FeedBack.CBC.equals(feedBack)) {
            cipher.init(opmode, key2, new IvParameterSpec(iv));
        } else {
            cipher.init(opmode, key2);
        }

        InputStream is = null;
        CipherInputStream cis = null;
        OutputStream os = null;
        try {

            is = new FileInputStream(sourcePath);
            os = new FileOutputStream(destPath);
            cis = new CipherInputStream(is, cipher);

            byte[] buffer = new byte[1024];

            while (true) {
                int n = 0;
                n = cis.read(buffer);
                if (n > 0) {
                    os.write(buffer, 0, n);
                } else {
                    break;
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cis != null)
                cis.close();
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }

    }


}
