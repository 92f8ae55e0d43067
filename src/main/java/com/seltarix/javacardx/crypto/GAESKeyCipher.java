/*
 * Extends the AES key so that its value can pass through a caller-set Cipher before storage; the
 * layout and getKey stay GAESKey's.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacardx.crypto.Cipher;
import javacardx.crypto.KeyEncryption;

/**
 * An AES key whose value is given encrypted: with a key cipher set, setKey decrypts it first.
 */
public class GAESKeyCipher extends GAESKey implements KeyEncryption {
    protected Cipher cipher;

    public GAESKeyCipher(short keyLength, byte keyType) throws CryptoException {
        super(keyLength, keyType);
    }

    public Cipher getKeyCipher() {
        return this.cipher;
    }

    public void setKeyCipher(Cipher keyCipher) {
        this.cipher = keyCipher;
    }

    public void setKey(byte[] keyData, short offset) throws CryptoException {
        // With a cipher set, doFinal turns getSize() >> 3 bytes of keyData into a new array, which
        // is then stored from offset 0. A null cipher stores keyData as given.
        if (this.cipher != null) {
            short length = (short) (getSize() >> 3);
            byte[] clear = new byte[length];
            this.cipher.doFinal(keyData, offset, length, clear, (short) 0);
            keyData = clear;
            offset = 0;
        }
        super.setKey(keyData, offset);
    }
}
