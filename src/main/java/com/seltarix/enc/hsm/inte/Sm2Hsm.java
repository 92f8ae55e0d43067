/*
 * Contract for signing and verifying a digest with SM2, using user info and an output format.
 * Signing takes either a stored key index or explicit key bytes. SM2 public-key encryption and
 * private-key decryption complete the contract.
 */
package com.seltarix.enc.hsm.inte;

/**
 * SM2接口
 */
public interface Sm2Hsm {

    byte[] genSm2Signature(byte[] userInfo, byte[] digest, int SM2KeyIndex, int format) throws Exception;

    byte[] genSm2Signature(byte[] userInfo, byte[] digest, byte[] publicKey, byte[] privateKey, int format) throws Exception;

    boolean verifySM2Signature(byte[] userInfo, byte[] digest, byte[] signature, Object publicKey, int format) throws Exception;

    byte[] publicKeyEnc(byte[] data, Object key) throws Exception;

    byte[] privateKeyDec(byte[] data, Object key) throws Exception;
}
