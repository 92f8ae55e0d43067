/*
 * Static RSA helpers for signing, verification and raw key operations. Each method fetches an
 * RsaHsm from EncFactory and forwards its arguments in the same order. Public-key operations come
 * as pairs of overloads: one names the key by an int index, the other takes an explicit modulus
 * and exponent. Private-key operations take the key as an Object.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.inte.RsaHsm;
import com.seltarix.enc.hsm.util.EncFactory;

/**
 * @description: RSA-HSM工具类
 **/
public class RsaHsmUtil {

    public static byte[] genRsaSignature(HashType hashType, PaddingType paddingType, byte[] inputData, Object privatekey) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).genRsaSignature(hashType, paddingType, inputData, privatekey);
    }

    /**
     * Returns the implementation's verdict unchanged. Its sibling overload below replaces keyIndex
     * with the modulus and exponent bytes.
     */
    public static boolean verifyRsaSignature(HashType hashType, PaddingType paddingType, byte[] inputData, byte[] sigData, int keyIndex) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).verifyRsaSignature(hashType, paddingType, inputData, sigData, keyIndex);
    }

    public static boolean verifyRsaSignature(HashType hashType, PaddingType paddingType, byte[] inputData, byte[] sigData, byte[] modulus, byte[] exponent) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).verifyRsaSignature(hashType, paddingType, inputData, sigData, modulus, exponent);
    }

    public static byte[] publicKeyEnc(PaddingType paddingType, byte[] data, int keyIndex) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).publicKeyEnc(paddingType, data, keyIndex);
    }

    public static byte[] publicKeyEnc(PaddingType paddingType, byte[] data, byte[] modulus, byte[] exponent) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).publicKeyEnc(paddingType, data, modulus, exponent);
    }

    public static byte[] privateKeyDec(PaddingType paddingType, byte[] data, Object privatekey) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).privateKeyDec(paddingType, data, privatekey);
    }

    /**
     * Unlike publicKeyEnc and privateKeyDec, this method and both publicKeyDec overloads take no
     * PaddingType, so no padding choice is passed through.
     */
    public static byte[] privateKeyEnc(byte[] data, Object privatekey) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).privateKeyEnc(data, privatekey);
    }

    public static byte[] publicKeyDec(byte[] data, int keyIndex) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).publicKeyDec(data, keyIndex);
    }

    public static byte[] publicKeyDec(byte[] data, byte[] modulus, byte[] exponent) throws Exception {
        return EncFactory.getInstance(RsaHsm.class).publicKeyDec(data, modulus, exponent);
    }

}
