/*
 * Contract for RSA signing, verifying, encrypting and decrypting. Public-key operations come in
 * two forms: one takes a stored key by its integer ID, the other takes the modulus and public
 * exponent directly. Private-key operations take a key object instead. The signature calls work on
 * a hash that has already been computed, given with its HashType and PaddingType.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.HashType;
import com.seltarix.enc.hsm.enums.PaddingType;

/**
 * RSA接口
 */
public interface RsaHsm {

    byte[] genRsaSignature(HashType hashType, PaddingType paddingType, byte[] hash, Object key) throws Exception;

    boolean verifyRsaSignature(HashType hashType, PaddingType paddingType, byte[] hash, byte[] signature,
            int keyID) throws Exception;

    boolean verifyRsaSignature(HashType hashType, PaddingType paddingType, byte[] hash, byte[] signature,
            byte[] modulus, byte[] publicExponent) throws Exception;

    byte[] publicKeyEnc(PaddingType paddingType, byte[] data, int keyID) throws Exception;

    byte[] publicKeyEnc(PaddingType paddingType, byte[] data, byte[] modulus, byte[] publicExponent) throws Exception;

    byte[] privateKeyDec(PaddingType paddingType, byte[] data, Object key) throws Exception;

    byte[] privateKeyEnc(byte[] data, Object key) throws Exception;

    byte[] publicKeyDec(byte[] data, int keyID) throws Exception;

    byte[] publicKeyDec(byte[] data, byte[] modulus, byte[] publicExponent) throws Exception;
}
