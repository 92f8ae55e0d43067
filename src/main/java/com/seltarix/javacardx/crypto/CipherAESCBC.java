/*
 * AES in CBC mode on top of the CipherAES block buffer, with the chaining value held in
 * icv[1..16]. doFinal and the inherited update that takes an output buffer encrypt or decrypt
 * through the six-argument loopAesEngine, which chains each block with the ICV and moves the ICV
 * forward. The four-argument update runs a CBC-MAC instead: it writes no output and encrypts each
 * block XOR ICV back into the ICV, so the ICV ends up holding the MAC. getICV and doFinal zero the
 * ICV afterwards, so the next message starts from a zero IV.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * {@link javacardx.crypto.Cipher Cipher} implementation using the AES algorithm in CBC mode.
 */
public class CipherAESCBC extends CipherAES {

    public void init(Key theKey, byte theMode) throws CryptoException {
        // Without an explicit IV, the chain starts from sixteen zero bytes.
        Util.arrayFillNonAtomic(icv, ICV_OFF, AES_BLOCK_SIZE, (byte) 0);
        super.init(theKey, theMode);
    }

    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        // Only a 16-byte IV is accepted; any other length throws ILLEGAL_VALUE before the key is
        // examined.
        if (bLen != 16)
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        Util.arrayCopyNonAtomic(bArray, bOff, icv, ICV_OFF, bLen);
        super.init(theKey, theMode);
    }

    /**
     * Creates the instance of CipherAESCBC
     *
     * @param bAlgorithm one of the ALG_XXX values.
     * @param bIso       If true the transient buffers are cleared on reset,
     *                   otherwise on deselect.
     */
    public CipherAESCBC(byte bAlgorithm, boolean bIso) {
        transformation = bAlgorithm;
        // bIso chooses whether these transient buffers are cleared on card reset or on applet
        // deselect.
        mode = JCSystem.makeTransientByteArray((short) 1, bIso ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
        icv = JCSystem.makeTransientByteArray((short) (AES_BLOCK_SIZE + 1), bIso ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
        int memType = bIso ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT;
        try {
            // If transient memory cannot be allocated, the buffer falls back to a persistent array
            // of the same 17 bytes.
            storage_buffer = JCSystem.makeTransientByteArray((short) (AES_BLOCK_SIZE + 1), (byte) memType);
        } catch (Exception ex) {
            storage_buffer = new byte[AES_BLOCK_SIZE + 1];
        }

        externalAccess = bIso;
    }

    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
        short len = 0;
        short inLen = 0;
        short outLen = 0;

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        } else if (inLength < 0 || outOffset < 0) {
            // negative values raise ArrayIndexOutOfBoundsException
            byte dummy = inBuff[-1];
        }

        // Example: 32 bytes into an empty buffer. The first 16 are processed in the loop, the next
        // 16 fill the buffer and leave inLength at 0, and they go out as the final chunk, for 32
        // in total. With 20 bytes, the final chunk is 4 bytes and loopAesEngine throws
        // ILLEGAL_VALUE, since nothing is padded.
        while (inLength > 0) {
            len = storage_buffer[0];
            if (len != AES_BLOCK_SIZE) {
                inLen = (short) (AES_BLOCK_SIZE - len);
                if (inLength <= inLen) {
                    inLen = inLength;
                }
                Util.arrayCopyNonAtomic(inBuff, inOffset, storage_buffer, (short) (len + ICV_OFF), inLen);
                inLength -= inLen;
                inOffset += inLen;
                storage_buffer[0] += inLen;
            }
            // Unlike update, doFinal does not process a just-filled buffer here; it is left for
            // the final call below.
            if (inLength == 0) {
                break;
            }

            len = storage_buffer[0];
            storage_buffer[0] = 0;

            inLen = loopAesEngine(storage_buffer, ICV_OFF, AES_BLOCK_SIZE, STILL_CALL, outBuff, outOffset);
            outLen += inLen;
            outOffset += AES_BLOCK_SIZE;
        }

        len = storage_buffer[0];
        storage_buffer[0] = 0;
        inLen = loopAesEngine(storage_buffer, ICV_OFF, len, LAST_CALL, outBuff, outOffset);
        outLen += inLen;

        // Clearing the ICV after the message means a following call made without a new init chains
        // from zeros.
        Util.arrayFillNonAtomic(icv, ICV_OFF, AES_BLOCK_SIZE, (byte) 0);
        return outLen;
    }

    public short update(byte[] inBuff, short inOffset, short inLength, byte forceChain) throws CryptoException {
        short inLen = 0;
        short len = 0;
        short outLen = 0;

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        } else if (inLength < 0) {
            // a negative length raises ArrayIndexOutOfBoundsException
            byte dummy = inBuff[-1];
        }

        while (inLength > 0) {
            len = storage_buffer[0];
            if (len != AES_BLOCK_SIZE) {
                inLen = (short) (AES_BLOCK_SIZE - len);
                if (inLength <= inLen) {
                    inLen = inLength;
                }
                Util.arrayCopyNonAtomic(inBuff, inOffset, storage_buffer, (short) (len + ICV_OFF), inLen);
                inLength -= inLen;
                inOffset += inLen;
                storage_buffer[0] += inLen;
            }

            // Same buffering rule as the inherited update: a block completed from partial input
            // stays buffered, and only 16 bytes copied into an empty buffer in one pass are
            // processed at once.
            if ((inLength == 0) && (inLen != AES_BLOCK_SIZE)) {
                break;
            }

            len = storage_buffer[0];
            storage_buffer[0] = 0;
            outLen += loopAesEngine(storage_buffer, ICV_OFF, AES_BLOCK_SIZE, STILL_CALL);
        }

        // With LAST_CALL, the buffered remainder is chained as well; it must be 0 or 16 bytes, or
        // the engine throws.
        if (forceChain == LAST_CALL) // doFinal force chain
        {
            len = storage_buffer[0];
            storage_buffer[0] = 0;
            inLen = loopAesEngine(storage_buffer, ICV_OFF, len, LAST_CALL);
            outLen += inLen;
        }

        return outLen;
    }

    public void resetICV() {
        Util.arrayFillNonAtomic(icv, ICV_OFF, AES_BLOCK_SIZE, (byte) 0);
    }

    /**
     * Compares the given data with the contents of the ICV.
     * @return the result of {@link Util#arrayCompare}.
     */
    public short compareToICV(byte[] baInput, short offset, short bLength) {
        return (short) Util.arrayCompare(baInput, offset, icv, ICV_OFF, bLength);
    }

    /**
     * Reading the ICV also zeroes it, so the MAC can be fetched only once; compareToICV leaves it
     * in place.
     */
    public void getICV(byte[] baInput, short offset, short bLength) {
        Util.arrayCopyNonAtomic(icv, ICV_OFF, baInput, offset, bLength);
        resetICV();
    }

    /**
     * MAC chaining: each whole block XOR the ICV is encrypted and becomes the ICV. Data that is not
     * a whole number of blocks is refused (no padding).
     */
    private short loopAesEngine(byte[] inBuff, short inOffset, short inLength, byte forceChain) {
        if (inLength % AES_BLOCK_SIZE != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        // Each block replaces the ICV with E(ICV XOR block), so after the last block the ICV is
        // the CBC-MAC. The returned count is the number of bytes consumed, not bytes written to
        // any output.
        for (short done = 0; done < inLength; done += AES_BLOCK_SIZE) {
            for (short i = 0; i < AES_BLOCK_SIZE; i++) {
                icv[(short) (ICV_OFF + i)] ^= inBuff[(short) (inOffset + done + i)];
            }
            aesBlock(icv, ICV_OFF, icv, ICV_OFF, MODE_ENCRYPT);
        }
        return inLength;
    }

    /** CBC with the ICV as chaining value, in the mode given to init. */
    @Override
    protected short loopAesEngine(byte[] inBuff, short inOffset, short inLength, byte last, byte[] outBuff, short outOffset) {
        if (inLength % AES_BLOCK_SIZE != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        byte[] block = new byte[AES_BLOCK_SIZE];
        for (short done = 0; done < inLength; done += AES_BLOCK_SIZE) {
            // The cipher block is copied out first, so it can still become the next ICV even if
            // outBuff overlaps inBuff.
            System.arraycopy(inBuff, inOffset + done, block, 0, AES_BLOCK_SIZE);
            // Decryption: the clear block is D(cipher) XOR ICV, and the saved cipher block becomes
            // the ICV.
            if (mode[0] == MODE_DECRYPT) {
                aesBlock(block, 0, outBuff, outOffset + done, MODE_DECRYPT);
                for (short i = 0; i < AES_BLOCK_SIZE; i++) {
                    outBuff[outOffset + done + i] ^= icv[ICV_OFF + i];
                }
                System.arraycopy(block, 0, icv, ICV_OFF, AES_BLOCK_SIZE);
            } else {
                // Encryption: the cipher block is E(clear XOR ICV), and that output becomes the
                // ICV.
                for (short i = 0; i < AES_BLOCK_SIZE; i++) {
                    block[i] ^= icv[ICV_OFF + i];
                }
                aesBlock(block, 0, outBuff, outOffset + done, MODE_ENCRYPT);
                System.arraycopy(outBuff, outOffset + done, icv, ICV_OFF, AES_BLOCK_SIZE);
            }
        }
        return inLength;
    }

}
