/*
 * Static MAC helpers that forward to a MacHsm from EncFactory.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.inte.MacHsm;
import com.seltarix.enc.hsm.util.EncFactory;

/**
 * @description: 消息验证码算法-HSM工具类
 **/
public class MacHsmUtil {

    /**
     * Accepts the IV before the data but forwards calData ahead of ivByte64.
     */
    public static byte[] unionPayPOS(Object pikIndexOrWrappedKey, byte[] ivByte64, byte[] calData) throws Exception {
        return EncFactory.getInstance(MacHsm.class).unionPayPOS(pikIndexOrWrappedKey, calData, ivByte64);
    }

    /**
     * Accepts the session key before the data but forwards macCalData ahead of macSesionKey.
     */
    public static byte[] ansiX99(Object wrappingMacKey, KeyType wrappingMacKeyType, byte[] macSesionKey, byte[] macCalData) throws Exception {
        return EncFactory.getInstance(MacHsm.class).ansiX99(wrappingMacKey, wrappingMacKeyType, macCalData, macSesionKey);
    }


}
