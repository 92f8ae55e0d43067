/*
 * Static DES encrypt/decrypt helpers. Both methods fetch a DesHsm from EncFactory on each call and
 * forward their eight arguments unchanged. No state is shared between calls.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;
import com.seltarix.enc.hsm.inte.DesHsm;
import com.seltarix.enc.hsm.util.EncFactory;

/**
 * @description: desEnc加解密算法工具类
 **/
public class DesHsmUtil {


    /**
     * Nothing is validated before forwarding, so null or mismatched inputs are left for the DesHsm
     * implementation to handle. Its result or exception returns untouched.
     */
    public static byte[] encrypt(AlgonrithMode algonrithMode, Object wrappedKey, byte[] encData, SessionKeyType sessionKeyType, byte[] initVector, PaddingType paddingType, byte[] customerList, byte[] backModifyDate) throws Exception {
        return EncFactory.getInstance(DesHsm.class).encrypt(algonrithMode, wrappedKey, encData, sessionKeyType, initVector, paddingType, customerList, backModifyDate);
    }

    public static byte[] decrypt(AlgonrithMode algonrithMode, Object wrappedKey, byte[] encData, SessionKeyType sessionKeyType, byte[] initVector, PaddingType paddingType, byte[] customerList, byte[] backModifyDate) throws Exception {
        return EncFactory.getInstance(DesHsm.class).decrypt(algonrithMode, wrappedKey, encData, sessionKeyType, initVector, paddingType, customerList, backModifyDate);
    }
}
