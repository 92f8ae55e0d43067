/*
 * Abstract elliptic-curve key agreement API. getInstance unconditionally calls
 * CryptoException.throwIt with reason 3, so no instance comes from it. Subclasses must be built
 * directly and given a private key through init before generateSecret is called.
 */
package javacard.security;

public abstract class KeyAgreement {
    public static final byte ALG_EC_SVDP_DHC = 2;
    public static final byte ALG_EC_SVDP_DH = 1;

    public static final KeyAgreement getInstance(byte alg, boolean externalAccess) throws CryptoException {
        CryptoException.throwIt((short) 3);
        return null;
    }

    protected KeyAgreement() {
    }

    public abstract void init(PrivateKey key) throws CryptoException;

    public abstract short generateSecret(byte[] publicData, short publicOffset, short publicLength, byte[] secret, short secretOffset) throws CryptoException;

    public abstract byte getAlgorithm();
}
