/*
 * Static SM2 helpers for signing, verification, encryption and decryption. Each method fetches an
 * Sm2Hsm from EncFactory.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.inte.Sm2Hsm;
import com.seltarix.enc.hsm.util.EncFactory;

/**
 * @description: SM2工具类
 **/
public class Sm2HsmUtil {


    /**
     * Takes inputData before userId but forwards userId first. signLength passes through
     * untouched. The overload below takes modulus and exponent in place of privateKeyIndex.
     */
    public static byte[] genSm2Signature(byte[] inputData, byte[] userId, int privateKeyIndex, int signLength) throws Exception {
        return EncFactory.getInstance(Sm2Hsm.class).genSm2Signature(userId, inputData, privateKeyIndex, signLength);
    }

    public static byte[] genSm2Signature(byte[] inputData, byte[] userId, byte[] modulus, byte[] exponent, int signLength) throws Exception {
        return EncFactory.getInstance(Sm2Hsm.class).genSm2Signature(userId, inputData, modulus, exponent, signLength);
    }

    public static boolean verifySM2Signature(byte[] userId, byte[] inputData, byte[] sigData, Object privatekey, int signLength) throws Exception {
        return EncFactory.getInstance(Sm2Hsm.class).verifySM2Signature(userId, inputData, sigData, privatekey, signLength);
    }

    /**
     * Unlike the signature methods, encryption and decryption take no userId or signLength, only
     * the data and a key Object.
     */
    public static byte[] publicKeyEnc(byte[] data, Object privatekey) throws Exception {
        return EncFactory.getInstance(Sm2Hsm.class).publicKeyEnc(data, privatekey);
    }

    public static byte[] privateKeyDec(byte[] data, Object privatekey) throws Exception {
        return EncFactory.getInstance(Sm2Hsm.class).privateKeyDec(data, privatekey);
    }
}
