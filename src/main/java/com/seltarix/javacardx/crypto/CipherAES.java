/*
 * Abstract AES cipher for the Java Card Cipher API. It gathers input into a one-block staging
 * buffer and passes each whole 16-byte block to the subclass's loopAesEngine. init checks and
 * stores the key and mode, and update fills the buffer across calls and flushes full blocks to the
 * output. aesBlock runs a single AES block through the JCE and is what the subclass engines call.
 * Subclasses must allocate storage_buffer, mode and icv in their constructors, because this class
 * reads and writes them directly.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * 对称加密解密基类算法
 */
public abstract class CipherAES extends javacardx.crypto.Cipher {

    public static final short AES_BLOCK_SIZE = 16;
    public GAESKey key;
    /**
     * Holds the ICV of this Cipher instance.
     */
    protected byte[] icv;
    /**
     * Offset of the data behind the length byte in the buffers.
     */
    static final short ICV_OFF = 1;
    /**
     * Values for the last argument of loopAesEngine; LAST_CALL marks the final, possibly partial,
     * chunk of a message.
     */
    public static final byte LAST_CALL = 1;  // 最后的分组
    public static final byte STILL_CALL = 0; // 前面的分组

    /**
     * Byte 0 counts the buffered input bytes (0 to 16), and bytes 1..16 hold them, starting at
     * ICV_OFF.
     */
    protected byte[] storage_buffer;
    /**
     * One-element array whose element 0 holds MODE_ENCRYPT or MODE_DECRYPT as set by init.
     */
    public byte[] mode = null;
    public byte transformation;
    /**
     * If true the transient buffers are cleared on reset, otherwise on deselect.
     */
    protected boolean externalAccess;

    public void init(Key theKey, byte theMode) throws CryptoException {
        // Any buffered partial block is dropped before the checks, so init always starts a new
        // message, even when a check below throws.
        storage_buffer[0] = 0;

        if (theKey == null || (theMode != MODE_ENCRYPT && theMode != MODE_DECRYPT)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        mode[0] = theMode;
        if (!theKey.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        // If the cast fails, key is left null, so later update and doFinal calls stop with
        // INVALID_INIT.
        try {
            key = (GAESKey) theKey;
        } catch (ClassCastException e) {
            key = null;
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
    }

    public byte getAlgorithm() {
        return transformation;
    }

    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
        short currentOutLen = 0;
        short outLen = 0;
        short len = 0;

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        } else if (inLength < 0 || outOffset < 0) {
            // negative values raise ArrayIndexOutOfBoundsException
            byte dummy = inBuff[-1];
        }
        // Example: with 10 bytes buffered and 6 bytes in, the 6 complete the block and the loop
        // stops with that block still buffered. With an empty buffer and exactly 16 bytes in,
        // currentOutLen is 16, so the block is processed at once.
        while (inLength > 0) {
            len = storage_buffer[0];
            if (len != AES_BLOCK_SIZE) {
                currentOutLen = (short) (AES_BLOCK_SIZE - len);
                if (inLength <= currentOutLen) {
                    currentOutLen = inLength;
                }

                Util.arrayCopyNonAtomic(inBuff, inOffset,
                        storage_buffer, (short) (len + ICV_OFF), currentOutLen);

                inLength -= currentOutLen;
                inOffset += currentOutLen;
                storage_buffer[0] += currentOutLen;
            }
            if ((inLength == 0) && (currentOutLen != AES_BLOCK_SIZE)) {
                break;
            }
            len = storage_buffer[0];
            // The count is cleared before the engine runs, so the next pass starts filling at
            // ICV_OFF again.
            storage_buffer[0] = 0;
            outLen += loopAesEngine(storage_buffer, ICV_OFF, AES_BLOCK_SIZE, STILL_CALL, outBuff, outOffset);
            outOffset += AES_BLOCK_SIZE;
        }
        return outLen;
    }


    /**
     * 对缓冲中的数据执行AES运算
     *
     * @param inBuff    输入缓冲
     * @param inOffset  输入偏移
     * @param inLength  输入数据长度
     * @param last      是否为最后的分组
     * @param outBuff   输出缓冲
     * @param outOffset 输出偏移
     */
    /**
     * Runs one 16-byte block through AES with the key: encrypting, or decrypting for MODE_DECRYPT.
     */
    protected void aesBlock(byte[] inBuff, int inOffset, byte[] outBuff, int outOffset, byte cipherMode) {
        // A 32-byte buffer fits the longest AES key; getKey reports how many of its bytes are
        // used.
        byte[] keyBytes = new byte[32];
        byte keyLength = key.getKey(keyBytes, (short) 0);
        try {
            // A new ECB engine is built for every block, so no JCE state carries over between
            // blocks; any chaining is done by the subclasses.
            javax.crypto.Cipher engine = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            engine.init(cipherMode == MODE_DECRYPT ? javax.crypto.Cipher.DECRYPT_MODE : javax.crypto.Cipher.ENCRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(keyBytes, 0, keyLength, "AES"));
            engine.doFinal(inBuff, inOffset, AES_BLOCK_SIZE, outBuff, outOffset);
        } catch (java.security.GeneralSecurityException e) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
    }

    /**
     * Processes inLength bytes from inBuff into outBuff and returns the count added to the
     * caller's output length.
     */
    protected abstract short loopAesEngine(byte[] inBuff, short inOffset, short inLength, byte last, byte[] outBuff, short outOffset);

}
