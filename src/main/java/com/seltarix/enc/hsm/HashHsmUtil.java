/*
 * Static hashing helpers that forward to a HashHsm from EncFactory.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.inte.HashHsm;
import com.seltarix.enc.hsm.util.EncFactory;

/**
 * @description: hash算法工具类
 **/
public class HashHsmUtil {
    public static byte[] genHash(HashType hashType, byte[] mesData) throws Exception {
        return EncFactory.getInstance(HashHsm.class).genHash(hashType, mesData);
    }

    /**
     * Takes the message before the public key but forwards publicKey ahead of mesData. The
     * implementation receives userId, publicKey, mesData in that order.
     */
    public static byte[] genSM3Hash(byte[] userId, byte[] mesData, byte[] publicKey) throws Exception {
        return EncFactory.getInstance(HashHsm.class).genSM3Hash(userId, publicKey, mesData);
    }
}
