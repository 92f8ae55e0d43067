/*
 * Keeps an AES key in one byte array three bytes longer than the key, with the key from offset 2
 * and the initialized flag in the last byte. setKey raises the flag, and getKey requires it.
 * Copies go through GKey's SetSecureKey and GetSecureKey.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * An AES key laid out as GDESKey: two checksum bytes, the key from offset 2 and the initialized
 * flag in the last byte.
 */
public class GAESKey extends GKey implements Key {
    private static final byte INITIALIZED = 1;

    public GAESKey(short keyLength, byte keyType) throws CryptoException {
        // keyLength arrives in bits and becomes bytes: 128 gives 16, so value is 19 bytes, with
        // the key at 2 to 17 and the flag at 18.
        keyLength = (short) (keyLength >> 3);
        this.value = new byte[(short) (1 + 2 + keyLength)];
        // info packs the byte length into the high byte and keyType into the low one.
        this.info = Util.makeShort((byte) keyLength, keyType);
    }

    public short getLength() {
        return 0;
    }

    public boolean isInitialized() {
        return this.value[(short) (this.value.length - 1)] == INITIALIZED;
    }

    public byte getKey(byte[] keyData, short offset) {
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        short length = (short) (getSize() >> 3);
        GetSecureKey(this.value, (short) 2, keyData, offset, length);
        return (byte) length;
    }

    public void setKey(byte[] keyData, short offset) throws CryptoException {
        SetSecureKey(keyData, offset, this.value, (short) 2, (short) (getSize() >> 3));
        this.value[(short) (this.value.length - 1)] = INITIALIZED;
    }
}
