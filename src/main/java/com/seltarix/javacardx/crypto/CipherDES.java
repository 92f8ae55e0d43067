/*
 * The DES ciphers share their state here. init checks and stores the key and direction, update
 * passes whole blocks on to the subclass's doFinal, and desEngine maps the card key onto a
 * javax.crypto DES or DESede engine with no padding, while loopDesEngine supplies each subclass's
 * chaining.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.Key;
import javacardx.crypto.Cipher;

import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the DES ciphers: the key, the mode and the transient buffer.
 */
public abstract class CipherDES extends Cipher {
    public GDESKey key;
    public byte transformation;
    protected byte[] storage_buffer;
    protected boolean externalAccess;
    protected byte mode;

    public void init(Key theKey, byte theMode) throws CryptoException {
        // A key of any other class, or any mode other than encrypt or decrypt, is rejected with
        // ILLEGAL_VALUE before the key's initialization is checked.
        if (!(theKey instanceof GDESKey) || (theMode != MODE_ENCRYPT && theMode != MODE_DECRYPT)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        if (!theKey.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        // Key and mode are stored only after both checks pass, so a failed init leaves the earlier
        // key and mode in place.
        key = (GDESKey) theKey;
        mode = theMode;
    }

    public byte getAlgorithm() {
        return transformation;
    }

    /** Whole blocks only; they are handled as by doFinal. */
    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
        // Because update calls doFinal directly, nothing is held back between calls; 16 bytes
        // pass, while 12 bytes throw.
        if (inLength % 8 != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        return doFinal(inBuff, inOffset, inLength, outBuff, outOffset);
    }

    /**
     * Runs the key on whole blocks in the given mode: "DES" with an 8-byte key, "DESede" with 16
     * (K1 K2 K1) or 24 bytes.
     */
    protected static byte[] desEngine(GDESKey key, int cipherMode, String feedback, byte[] data) {
        // The buffer has room for the longest key, 24 bytes, and getKey returns how many bytes it
        // wrote.
        byte[] keyBytes = new byte[24];
        byte keyLength = key.getKey(keyBytes, (short) 0);
        if (keyLength == 16) {
            // A 16-byte key gets K1 copied into bytes 16 to 23, which gives the 24-byte K1 K2 K1
            // form that DESede takes.
            System.arraycopy(keyBytes, 0, keyBytes, 16, 8);
        }
        try {
            String algorithm = keyLength == 8 ? "DES" : "DESede";
            javax.crypto.Cipher engine = javax.crypto.Cipher.getInstance(algorithm + "/" + feedback + "/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(keyBytes, 0, keyLength == 8 ? 8 : 24, algorithm);
            if ("CBC".equals(feedback)) {
                // CBC here always starts from an 8-byte IV of zeros.
                engine.init(cipherMode, spec, new javax.crypto.spec.IvParameterSpec(new byte[8]));
            } else {
                engine.init(cipherMode, spec);
            }
            return engine.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            // Any provider failure becomes ILLEGAL_VALUE; throwIt always throws, so the return
            // after it is never reached.
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
            return null;
        }
    }

    protected abstract short loopDesEngine(byte[] inBuff, short inOffset, short inLength, byte forceChain, byte[] outBuff, short outOffset);
}
