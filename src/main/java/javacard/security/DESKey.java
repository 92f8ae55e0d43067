/*
 * A key whose bytes are set from a buffer and read into a buffer at an offset.
 */
package javacard.security;

public interface DESKey extends Key {
    void setKey(byte[] keyData, short offset) throws CryptoException;

    byte getKey(byte[] keyData, short offset);
}
