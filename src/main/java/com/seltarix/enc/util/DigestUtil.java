package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.Hash;

import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 消息摘要计算工具类
 * <p>
 */
public class DigestUtil {

    /**
     * 根据给定的算法计算消息摘要
     *
     * @param hash 算法.
     * @param data 源数据
     * @return 消息摘要.
     * @throws Exception 计算异常
     */
    public static byte[] doDigest(Hash hash, byte[] data) throws Exception {

        return MessageDigest.getInstance(hash.name()).digest(data);
    }

    /**
     * 根据给定的算法计算文件消息摘要
     *
     * @param hash 算法
     * @param path 源文件路径.
     * @return 消息摘要.
     * @throws Exception 计算异常
     */
    public static byte[] doFileDigest(Hash hash, String path) throws Exception {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            MessageDigest messageDigest = MessageDigest.getInstance(hash.name());
            byte[] buffer = new byte[1024 * 1024];
            int n = 0;
            while (true) {

                n = fis.read(buffer);

                if (n > 0) {
                    messageDigest.update(buffer, 0, n);
                } else {
                    break;
                }
            }

            return messageDigest.digest();

        } finally {
            if (fis != null)
                fis.close();
        }
    }
}
