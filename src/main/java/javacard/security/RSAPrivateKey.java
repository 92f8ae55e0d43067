/*
 * An RSA private key held as modulus and exponent, each set from a buffer range and read back into
 * a buffer.
 */
package javacard.security;

public interface RSAPrivateKey extends PrivateKey {
    void setModulus(byte[] buffer, short offset, short length) throws CryptoException;

    void setExponent(byte[] buffer, short offset, short length) throws CryptoException;

    short getModulus(byte[] buffer, short offset);

    short getExponent(byte[] buffer, short offset);
}
