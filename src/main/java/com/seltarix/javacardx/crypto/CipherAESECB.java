package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * {@link javacardx.crypto.Cipher Cipher} implementation using the AES algorithm in ECB mode.
 */
public class CipherAESECB extends CipherAES {

    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        //As In ECB mode, there is no need for an ICV value
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    /**
     * Creates the instance of CipherAESECB
     *
     * @param bAlgorithm one of the ALG_XXX values.
     * @param bIso       If true the transient buffers are cleared on reset,
     *                   otherwise on deselect.
     */
    public CipherAESECB(byte bAlgorithm, boolean bIso) {
        transformation = bAlgorithm;
        mode = JCSystem.makeTransientByteArray((short) 1, bIso ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
        //there is no need for an initial icv value for ECB mode
        icv = JCSystem.makeTransientByteArray((short) (1), bIso ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT);
        int memType = bIso ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT;
        try {
            storage_buffer = JCSystem.makeTransientByteArray((short) (AES_BLOCK_SIZE + 1), (byte) memType);
        } catch (Exception ex) {
            storage_buffer = new byte[AES_BLOCK_SIZE + 1];
        }

        externalAccess = bIso;
    }

    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {
        short len = 0;
        short outLen = 0;
        short inLen = 0;

        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        } else if (inLength < 0 || outOffset < 0) {
            // negative values raise ArrayIndexOutOfBoundsException
            byte dummy = inBuff[-1];
        }

        while (inLength > 0) {
            len = storage_buffer[0];
            if (len != AES_BLOCK_SIZE) {
                inLen = (short) (AES_BLOCK_SIZE - len);
                if (inLength <= inLen) {
                    inLen = inLength;
                }

                Util.arrayCopyNonAtomic(inBuff, inOffset,
                        storage_buffer, (short) (len + ICV_OFF), inLen);
                inLength -= inLen;
                inOffset += inLen;
                storage_buffer[0] += inLen;
            }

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

        return outLen;
    }

    /** Each whole block on its own, in the mode given to init. */
    protected short loopAesEngine(byte[] inBuff, short inOffset, short inLength, byte forceChain, byte[] outBuff, short outOffset) {
        if (inLength % AES_BLOCK_SIZE != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        for (short done = 0; done < inLength; done += AES_BLOCK_SIZE) {
            aesBlock(inBuff, inOffset + done, outBuff, outOffset + done, mode[0]);
        }
        return inLength;
    }

}
