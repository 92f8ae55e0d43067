package com.seltarix.javacardx.crypto;

import javacardx.crypto.Cipher;

/**
 * Base of an RSA cipher, which can decrypt a DES key into a GDESKeyCipher.
 */
public abstract class CipherRSA extends Cipher {
    public GKey key;
}
