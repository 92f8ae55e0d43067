/*
 * ECB needs no chaining, so each doFinal copies its input into a fresh array, runs it through
 * desEngine in ECB mode and copies the same number of bytes back. The constructor only records the
 * algorithm byte and the access flag.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * DES / triple-DES in ECB mode without padding: the data must be whole 8-byte blocks.
 */
public final class CipherECB extends CipherDES {

    public CipherECB(byte transformation, boolean externalAccess) {
        this.transformation = transformation;
        this.externalAccess = externalAccess;
    }

    /**
     * The IV form of init always throws, so only init(key, mode) can set up this cipher.
     */
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        // ECB takes no initial chaining vector
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
        // key stays null until an init succeeds, and until then every doFinal fails with
        // INVALID_INIT.
        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        if (inLength % 8 != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        return loopDesEngine(inBuff, inOffset, inLength, (byte) 1, outBuff, outOffset);
    }

    protected short loopDesEngine(byte[] inBuff, short inOffset, short inLength, byte forceChain, byte[] outBuff, short outOffset) {
        // The input is copied and the output written only after the engine has finished, so inBuff
        // and outBuff may be the same array, even with ranges that overlap.
        byte[] data = new byte[inLength];
        System.arraycopy(inBuff, inOffset, data, 0, inLength);
        byte[] result = desEngine(key, mode == MODE_DECRYPT ? javax.crypto.Cipher.DECRYPT_MODE
                : javax.crypto.Cipher.ENCRYPT_MODE, "ECB", data);
        System.arraycopy(result, 0, outBuff, outOffset, inLength);
        return inLength;
    }
}
