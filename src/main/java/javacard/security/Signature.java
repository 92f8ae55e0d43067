/*
 * Abstract Java Card signature API that lists algorithm codes 1 to 23 and two modes. getInstance
 * does no checking of its own: the algorithm and the externalAccess flag go straight to
 * FactoryCrypto.getInstanceSignature, and its result is returned as is. An instance is used by
 * calling one of the init methods with a key and a mode, then update for partial data, and then
 * sign or verify for the final block.
 */
package javacard.security;

import com.seltarix.javacardx.crypto.FactoryCrypto;

public abstract class Signature {
    /**
     * Passed as theMode to init to choose between signing and verifying.
     */
    public static final byte MODE_SIGN = 1;
    public static final byte MODE_VERIFY = 2;
    public static final byte ALG_DES_MAC4_NOPAD = 1;
    public static final byte ALG_DES_MAC8_NOPAD = 2;
    public static final byte ALG_DES_MAC4_ISO9797_M1 = 3;
    public static final byte ALG_DES_MAC8_ISO9797_M1 = 4;
    public static final byte ALG_DES_MAC4_ISO9797_M2 = 5;
    public static final byte ALG_DES_MAC8_ISO9797_M2 = 6;
    public static final byte ALG_DES_MAC4_PKCS5 = 7;
    public static final byte ALG_DES_MAC8_PKCS5 = 8;
    public static final byte ALG_RSA_SHA_ISO9796 = 9;
    public static final byte ALG_RSA_SHA_PKCS1 = 10;
    public static final byte ALG_RSA_MD5_PKCS1 = 11;
    public static final byte ALG_RSA_RIPEMD160_ISO9796 = 12;
    public static final byte ALG_RSA_RIPEMD160_PKCS1 = 13;
    public static final byte ALG_DSA_SHA = 14;
    public static final byte ALG_RSA_SHA_RFC2409 = 15;
    public static final byte ALG_RSA_MD5_RFC2409 = 16;
    public static final byte ALG_ECDSA_SHA = 17;
    public static final byte ALG_AES_MAC_128_NOPAD = 18;
    public static final byte ALG_DES_MAC4_ISO9797_1_M2_ALG3 = 19;
    public static final byte ALG_DES_MAC8_ISO9797_1_M2_ALG3 = 20;
    public static final byte ALG_RSA_SHA_PKCS1_PSS = 21;
    public static final byte ALG_RSA_MD5_PKCS1_PSS = 22;
    public static final byte ALG_RSA_RIPEMD160_PKCS1_PSS = 23;

    public static final Signature getInstance(byte algorithm, boolean externalAccess) throws CryptoException {
        // Validation of the algorithm code is left entirely to this call.
        return FactoryCrypto.getInstanceSignature(algorithm, externalAccess);
    }

    protected Signature() {
    }

    public abstract void init(Key theKey, byte theMode) throws CryptoException;

    /**
     * This overload also hands the implementation a byte range: bLen bytes of bArray starting at
     * bOff.
     */
    public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException;

    public abstract void update(byte[] inBuff, short inOffset, short inLength) throws CryptoException;

    public abstract short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) throws CryptoException;

    public abstract boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) throws CryptoException;

    public abstract byte getAlgorithm();

    public abstract short getLength() throws CryptoException;
}
