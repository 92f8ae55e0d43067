/*
 * Static DES-EDE encrypt/decrypt helpers that keep no state. Each call gets a DesEdeHsm from
 * EncFactory and hands over every argument in its original order.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.DesEdeHsm;
import com.seltarix.enc.hsm.util.EncFactory;

/**
 * @description: des-ede加解密算法工具类
 **/
public class DesEdeHsmUtil {

    /**
     * The last parameter is named backModifyDate here. It still fills the same final slot that the
     * AES helpers call backModifyData.
     */
    public static byte[] encrypt(AlgonrithMode algonrithMode, Object wrappedKey, byte[] encData, SessionKeyType sessionKeyType, byte[] initVector, PaddingType paddingType, byte[] customerList, byte[] backModifyDate) throws Exception {
        return EncFactory.getInstance(DesEdeHsm.class).encrypt(algonrithMode, wrappedKey, encData, sessionKeyType, initVector, paddingType, customerList, backModifyDate);
    }

    public static byte[] decrypt(AlgonrithMode algonrithMode, Object wrappedKey, byte[] encData, SessionKeyType sessionKeyType, byte[] initVector, PaddingType paddingType, byte[] customerList, byte[] backModifyDate) throws Exception {
        return EncFactory.getInstance(DesEdeHsm.class).decrypt(algonrithMode, wrappedKey, encData, sessionKeyType, initVector, paddingType, customerList, backModifyDate);
    }
}
