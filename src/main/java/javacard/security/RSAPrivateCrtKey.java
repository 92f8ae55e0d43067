/*
 * An RSA private key in Chinese remainder form: primes P and Q, exponents DP1 and DQ1 and
 * coefficient PQ. Each is set from a buffer range and read back into a buffer at an offset.
 */
package javacard.security;

public interface RSAPrivateCrtKey extends PrivateKey {
    void setP(byte[] buffer, short offset, short length) throws CryptoException;

    void setQ(byte[] buffer, short offset, short length) throws CryptoException;

    void setDP1(byte[] buffer, short offset, short length) throws CryptoException;

    void setDQ1(byte[] buffer, short offset, short length) throws CryptoException;

    void setPQ(byte[] buffer, short offset, short length) throws CryptoException;

    short getP(byte[] buffer, short offset);

    short getQ(byte[] buffer, short offset);

    short getDP1(byte[] buffer, short offset);

    short getDQ1(byte[] buffer, short offset);

    short getPQ(byte[] buffer, short offset);
}
