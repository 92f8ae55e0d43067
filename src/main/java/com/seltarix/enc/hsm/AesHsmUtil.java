/*
 * Static AES encrypt/decrypt helpers that keep no state. Each call looks up an AesHsm through
 * EncFactory and forwards all eight arguments in the same order. The result comes back as it is
 * returned.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.AesHsm;
import com.seltarix.enc.hsm.util.EncFactory;

/**
 * @description: aes加解密算法-HSM工具类
 **/
public class AesHsmUtil {

    /**
     * The mode, wrapped key, session key type, IV and padding are not checked here. Nulls, and any
     * exception from the factory or the implementation, reach the caller unchanged.
     */
    public static byte[] encrypt(AlgonrithMode algonrithMode, Object wrappedKey, byte[] encData, SessionKeyType sessionKeyType, byte[] initVector, PaddingType paddingType, byte[] customerList, byte[] backModifyData) throws Exception {
        return EncFactory.getInstance(AesHsm.class).encrypt(algonrithMode, wrappedKey, encData, sessionKeyType, initVector, paddingType, customerList, backModifyData);
    }

    public static byte[] decrypt(AlgonrithMode algonrithMode, Object wrappedKey, byte[] encData, SessionKeyType sessionKeyType, byte[] initVector, PaddingType paddingType, byte[] customerList, byte[] backModifyData) throws Exception {
        return EncFactory.getInstance(AesHsm.class).decrypt(algonrithMode, wrappedKey, encData, sessionKeyType, initVector, paddingType, customerList, backModifyData);
    }
}
