/*
 * Contract for AES encryption and decryption by a security-module backend. A key object, an
 * optional derivation factor, a session-key mode with its own factor, the padding, the data and an
 * IV go in, and the result bytes come out; any failure is thrown.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.AlgonrithMode;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.enums.SessionKeyType;

/**
 * Aes 加解密接口
 */
public interface AesHsm {

    byte[] encrypt(AlgonrithMode mode, Object keyObj, byte[] factor, SessionKeyType sessionKeyType,
            byte[] sessinKeyfactor, PaddingType paddingType, byte[] content, byte[] iv) throws Exception;

    byte[] decrypt(AlgonrithMode mode, Object keyObj, byte[] factor, SessionKeyType sessionKeyType,
            byte[] sessinKeyfactor, PaddingType paddingType, byte[] result, byte[] iv) throws Exception;
}
