/*
 * DES-family cipher in CBC mode built on CipherDES, keeping its running state in one 19-byte
 * transient buffer: byte 0 counts pending input, bytes 1..8 hold the pending block and bytes
 * 11..18 hold the ICV. doFinal encrypts or decrypts, doing the CBC XOR itself around the
 * six-argument loopDesEngine, which runs the ECB primitive and adds padding when encrypting. The
 * four-argument update computes a chained MAC: it pads its input, XORs each block with the ICV,
 * runs it in place through the four-argument loopDesEngine and leaves the result as the ICV. The
 * ICV accessors and doFinalICV act on bytes 11..18.
 */
package com.seltarix.javacardx.crypto;

import java.util.Arrays;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherCBC extends CipherDES {
    /**
     * Both constants have bit 0x10 set, which the four-argument loopDesEngine tests to choose its
     * chaining path.
     */
    static final byte ALG_DES_CBC_ISO9797_M2_ALGO3 = (byte)0x13;
    static final byte ALG_DES_CBC_NOPAD_ISO9797_ALGO3 = (byte)0x72;
    /**
     * Creates the instance of CipherCBC
     * @param transformation one of the ALG_XXX values.
     * @param bIso If true the transient buffer is cleared on reset,
     * otherwise on deselect.
     */
    public CipherCBC( byte transformation, boolean bIso ){
        this.transformation = transformation;
        externalAccess = bIso;
        // The layout is the count at 0, the pending block at 1..8 and the ICV at 11..18.
        storage_buffer = JCSystem.makeTransientByteArray((short) 19, bIso ? JCSystem.CLEAR_ON_RESET : JCSystem.CLEAR_ON_DESELECT );
    }

    public void init( Key theKey, byte theMode) throws CryptoException{
        // Without an IV, the chain starts from eight zero bytes.
        Util.arrayFillNonAtomic(storage_buffer, (short) 11, (short)8, (byte)0 );
        super.init(theKey, theMode );
    }

    public void init( Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException{
        if( bLen != 8 )
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        Util.arrayCopyNonAtomic(bArray, bOff, storage_buffer, (short) 11, bLen);
        super.init(theKey, theMode );
    }

    protected native short doFinal_native(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

    /**
     * Static, so one key scratch array is shared by every instance; the single-key path zeroes it
     * after use.
     */
    static byte[] keyBufsCBC;
    /**
     * All-zero IV for the single-key CBC step; over a single block, CBC from a zero IV matches
     * plain DES in ECB mode.
     */
    private static byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0};

    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {

        // Clears the count and the pending block (bytes 0..10) but keeps the ICV, so doFinal
        // continues from the ICV set by init or an earlier update.
        Arrays.fill(storage_buffer, 0, 11, (byte) 0);

        short len=0, lenInt;
        short outLen=0, currentOutLen;

        if ( key == null ){
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        } else if( inLength < 0 || outOffset < 0 ){
            // negative values raise ArrayIndexOutOfBoundsException
            byte dummy = inBuff[-1];
        }

        while( inLength > 0 ){
            lenInt = storage_buffer[0];
            if( lenInt != 8){
                currentOutLen = (short)(8 - lenInt);
                if ( inLength <= currentOutLen ){
                    currentOutLen = inLength;
                }
                Util.arrayCopyNonAtomic(inBuff, inOffset,
                        storage_buffer, (short) (lenInt + 1), currentOutLen);
                // When encrypting, the pending block is XORed with the ICV before ECB, which is
                // the CBC input step.
                for(byte i = 0; i < 8 && mode == MODE_ENCRYPT; i++){
                    storage_buffer[1+i]^=storage_buffer[11+i];
	            }
                inLength -= currentOutLen;
                inOffset += currentOutLen;

	            storage_buffer[0] += currentOutLen;
	        }
	        if( inLength == 0 ){
	            break;
	        }

 	        len = storage_buffer[0];
 	        storage_buffer[0] = 0;

 	        // The output goes to outBuff, so storage_buffer[1..8] still holds the input block
 	        // afterwards; chainDecrypt relies on this to keep the ciphertext as the next ICV.
 	        currentOutLen = loopDesEngine(storage_buffer, (short) 1, (short) 8, (byte)0, outBuff, outOffset);
            outLen += currentOutLen;
            if (mode == MODE_DECRYPT) {
                chainDecrypt(outBuff, outOffset);
            } else {
                // When encrypting, the cipher block just written becomes the ICV for the next
                // block.
                Util.arrayCopyNonAtomic(outBuff, outOffset,
                        storage_buffer, (short) 11, (short) 8);
            }
            outOffset += 8;
	    }

 	    len = storage_buffer[0];
 	    storage_buffer[0] = 0;

 	    // The final chunk of 0 to 8 bytes is passed with forceChain 1, so loopDesEngine can pad it
 	    // when encrypting.
 	    currentOutLen = loopDesEngine(storage_buffer, (short) 1, len, (byte)1, outBuff, outOffset);
        outLen += currentOutLen;
        // Example: a decrypted last block 41 42 80 00 00 00 00 00 gives a padLength of 6, so only
        // 2 of its 8 bytes count. Padding is stripped only for low-bit values other than 1 (no
        // padding) and 2 (zeros only).
        if (mode == MODE_DECRYPT && currentOutLen == 8) {
            chainDecrypt(outBuff, outOffset);
            if ((transformation & 3) != 1 && (transformation & 3) != 2) {
                outLen -= padLength(outBuff, outOffset);
            }
        }

        return outLen;
    }

    /** CBC decryption: the clear block is the decrypted one XOR the previous cipher block. */
    private void chainDecrypt(byte[] outBuff, short outOffset) {
        for (byte i = 0; i < 8; i++) {
            outBuff[outOffset + i] ^= storage_buffer[11 + i];
        }
        Util.arrayCopyNonAtomic(storage_buffer, (short) 1, storage_buffer, (short) 11, (short) 8);
    }

    /** Number of ISO 9797 method 2 padding bytes at the end of a decrypted last block. */
    private short padLength(byte[] buf, short offset) {
        // Scans back over trailing zeros. If the byte before them is 0x80, the pad is that byte
        // plus the zeros; otherwise the block counts as unpadded and 0 is returned, as it is for
        // an all-zero block.
        short n = 8;
        while (n > 0 && buf[offset + n - 1] == 0) {
            n--;
        }
        return (n > 0 && buf[offset + n - 1] == (byte) 0x80) ? (short) (9 - n) : (short) 0;
    }

    protected short loopDesEngine(byte[] inBuff, short inOffset, short inLength, byte forceChain, byte[] outBuff, short outOffset) {
        // The low two bits of transformation pick the padding: 1 is none, 2 is ISO 9797 method 1
        // (zeros only), and any other value is method 2 (0x80, then zeros).
        byte padMode = (byte) (transformation & 3);
        byte[] request = new byte[264];

        //Prepare buffer for data
        System.arraycopy(storage_buffer, 1, request, 1, storage_buffer[0]);
        // Callers set storage_buffer[0] to 0 before calling, so the copy above moves nothing and
        // the input starts at request[0].
        System.arraycopy(inBuff, inOffset, request, storage_buffer[0], inLength);
        short len = (short) (inLength + storage_buffer[0]);//消息的总长度

        byte padLen;
        // padding of the last block
        if (mode == MODE_ENCRYPT && padMode != (byte) 1 && (forceChain & 1) == (byte) 1) {
            // Example: 5 bytes with method 1 give a padLen of 3 and one 8-byte block. With method
            // 2, 0x80 goes at index 5, len becomes 6, and (6+3)>>3 is one block. A full 8 bytes
            // with method 2 give a padLen of 8 and two blocks, because the 0x80 needs a block of
            // its own.
            if (padMode == (byte) 2) {
                //ISO9797 Method 1: zeros only
                if (len == 0) {
                    padLen = 8;
                } else {
                    padLen = (byte) (7 - (((byte) len - 1) & 7));
                }
            } else {
                padLen = (byte) (8 - ((byte) len & 7));
            }
            if (padMode != (byte) 2) {
                request[len++] = (byte) 128;//80
            }

            // padding
            for (short j = len; j < request.length; j++)
                request[j] = 0;
        } else {
            padLen = 0;
        }

        // blocks counts 8-byte units; when padding was added, len is rounded up to that many
        // blocks so the pad bytes count in the returned length.
        byte blocks = (byte) ((len + padLen) >> 3);//处理的分组数
        if (padLen != 0) {
            len = (short) (blocks << 3);
        }
        // Each pass processes the first len bytes of request through desEngine in ECB and writes
        // them to outBuff at outOffset; unpadding is left to doFinal.
        while (blocks != 0) {
            blocks--;
            byte[] require = new byte[len];
            System.arraycopy(request, 0, require, 0, len);
            require = desEngine(key, mode == MODE_DECRYPT ? javax.crypto.Cipher.DECRYPT_MODE
                    : javax.crypto.Cipher.ENCRYPT_MODE, "ECB", require);

            System.arraycopy(require, 0, outBuff, outOffset, len);
        }
        return len;
    }

    public short update(byte[] inBuff, short inOffset, short inLength, byte forceChain) throws CryptoException {
        // Only the pending block (bytes 1..8) is cleared; the count at byte 0 and the ICV carry
        // over.
        Arrays.fill(storage_buffer, (byte)1,(byte) 9, (byte) 0);
        short len;
        short outLen = 0;
        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        } else if (inLength < 0) {
            // a negative length raises ArrayIndexOutOfBoundsException
            byte dummy = inBuff[-1];
        }

        // Padding is built in a copy eight bytes longer than inBuff, so the caller's array is not
        // written, and an ICV passed in from storage_buffer stays fixed while the ICV changes.
        byte[] temp_buffer = new byte[inBuff.length + 8];
        Util.arrayCopyNonAtomic(inBuff, (short)0, temp_buffer, (short)0, (short) inBuff.length);
        len = inLength;
        if ((transformation & 3) != 1 && (transformation & 3) != 2) { // ISO 9797 method 2 padding, except for no padding (1) and method 1 (2)
            temp_buffer[inOffset+inLength] = (byte) 0x80;
            len = (short) (inLength + 1);
        }
        byte initialTransformation = transformation;
        // Zero-fill to a multiple of 8. For example, 5 bytes with method 2 become 5 plus 0x80 plus
        // 2 zeros, which is 8, and 8 bytes become 16; with no padding, a 5-byte tail still gets 3
        // zeros.
        int i = len % 8;
        int m = 8 - i;
        if (i != 0) {
            for (int j = 0; j < m; j++) {
                temp_buffer[inOffset + len + j] = (byte) 0x00;
        	}
            len += m;
        }
		inBuff = temp_buffer;
        while (len > 0) {
            //checks if there are remaining bytes from previous update.
            // Trys to concatenate and process

            if (storage_buffer[0] != (byte) 8) {
                inLength = (short) (8 - storage_buffer[0]);// bytes for concatenation
                if (len <= inLength) {// take only what is left
                    inLength = len;
                }
                // concatenate
                Util.arrayCopyNonAtomic(inBuff, inOffset, storage_buffer, (short) (1 + storage_buffer[0]), inLength);
                // Each copy XORs the whole pending block with the ICV, chaining it before it is
                // encrypted.
                for(byte i1 = 0; i1 < 8; i1++){
                    storage_buffer[1+i1]^=storage_buffer[11+i1];
                }
                // adjust
                len -= inLength;
                inOffset += inLength;
                storage_buffer[0] += inLength;
            }
            // if there are not more bytes, exit

            if (len == 0) {
                // If the caller did not ask for the last block, the remaining block is still run
                // as final, with bit 0x10 cleared, so it takes the desEngine path below.
                if (forceChain == (byte) 0)
                {
                    transformation = 0;
                    forceChain = (byte) 1;
                }
                break;
            }
            storage_buffer[0] = 0;
            // Processes the block in place in storage_buffer[1..8], and the result becomes the ICV
            // for the next block.
            outLen += loopDesEngine(storage_buffer, (short) 1, (short) 8, (byte) 0);
            Util.arrayCopyNonAtomic(storage_buffer, (short) 1,
                    storage_buffer, (short) 11, (short) 8);
        }
        if(forceChain == (byte) 1){
            len = storage_buffer[0];
            storage_buffer[0] = 0;
            outLen += loopDesEngine(storage_buffer, (short) 1, len, (byte) 1);
        }
        // The last result becomes the ICV, which getICV reads and compareToICV checks.
        setICV(storage_buffer, (short) 1);
        // the switch to full triple DES above is for the last block of this call only
        transformation = initialTransformation;
        return outLen;
    }

    private short loopDesEngine(byte[] cache, short offset, short length, byte forceChain) {
        byte transformation = this.transformation;
        byte[] request = new byte[264];

        //Prepare buffer for data
        System.arraycopy(storage_buffer, 1, request, 1, storage_buffer[0]);
        System.arraycopy(cache, offset, request, storage_buffer[0], length);
        short len = (short) (length + storage_buffer[0]);//消息的总长度

        byte blocks = (byte) (len >> 3);//处理的分组数
        while (blocks != 0) {
            blocks--;
            //see if chaining is possible, use it.
            byte chainOption;
            // With bit 0x10 set, each block gets chainOption 1, except the final block of a forced
            // last call, which gets 2 and, like 0, goes to desEngine.
            if ((byte) (this.transformation & (byte) 16) != (byte) 0) {
                chainOption = (byte) (0 | (blocks == 0 && forceChain == (byte) 1 ? (byte) 2 : (byte) 1));
            } else {
                chainOption = 0;
            }

            keyBufsCBC = new byte[24];
            byte[] require = new byte[len];
            // chainOption 1 means single DES with the first 8 key bytes, in CBC with the zero IV.
            if (chainOption != (byte) 0 && chainOption != (byte) 2)
            {
                if (chainOption == (byte) 1) {
                    byte keyLen = key.getKey(keyBufsCBC, (short) 0);
                    require = new byte[len];
                    System.arraycopy(request, 0, require, 0, len);
                    if (keyLen >= 8) {
                        byte[] byte_key = new byte[8];
                        System.arraycopy(keyBufsCBC, 0, byte_key, 0, 8);
                        try {
                            //IV vector
                            IvParameterSpec iv = new IvParameterSpec(this.iv);
                            SecretKeySpec initialAesKeySpec = new SecretKeySpec(byte_key, "DES");

                            javax.crypto.Cipher rmsg = javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");

                            rmsg.init(javax.crypto.Cipher.ENCRYPT_MODE, initialAesKeySpec, iv);

                            require = rmsg.doFinal(require);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The raw key is not left in the shared buffer.
                    Arrays.fill(keyBufsCBC, (byte) 0);
                }
            }
            else
            {
                require = new byte[len];
                System.arraycopy(request, 0, require, 0, len);
                // chainOption 0 or 2 sends the block through desEngine with key in ECB encrypt
                // mode.
                require = desEngine(key, javax.crypto.Cipher.ENCRYPT_MODE, "ECB", require);
            }

            // The result overwrites the input in cache, which for update is the pending block in
            // storage_buffer.
            System.arraycopy(require, 0, cache, offset, len);
        }

        return len;
    }

    public native short update_native(byte[] inBuff, short inOffset, short inLength, byte forceChain);

    /**
     * Runs the ICV through a final update and compares the result
     * with the given cryptogram.
     * @param baInput is the cryptogram to compare to.
     * @param offset is the cryptogram's start point.
     * @param bLength is the length of the cryptogram.
     * @return the result of {@link Util#arrayCompare}.
     */
    public short doFinalICV( byte[] baInput, short offset, short bLength ){
        // The current ICV is fed in as 8 bytes of data with forceChain 1. update works on its own
        // padded copy, so writing the result into bytes 11..18 does not disturb the input.
        update( storage_buffer, (short) 11, (short)8, (byte) 1);

        return (short) Util.arrayCompare( baInput, offset, storage_buffer, (short) 11, bLength );
    }

    /**
     * Compares without consuming the ICV, unlike getICV.
     */
    public short compareToICV( byte[] baInput, short offset, short bLength ){
        return (short) Util.arrayCompare( baInput, offset, storage_buffer, (short) 11, bLength );
    }

    /**
     * Stores 8 bytes of buf as internal ICV.
     * This is used for message chaining.
     * @param buf the buffer holding the new ICV.
     * @param offset the position of the ICV in buf.
     */
    public void setICV( byte[] buf, short offset ){
        Util.arrayCopyNonAtomic(buf, offset, storage_buffer, (short) 11, (short)8 );
    }

    public void getICV( byte[] baInput, short offset, short bLength ){
        Util.arrayCopyNonAtomic( storage_buffer, (short) 11, baInput, offset, bLength);
        resetICV();
    }

    /**
     * Copies all 8 ICV bytes out, then zeroes the ICV.
     */
    public void getICV( byte[] baInput, short offset ){
        Util.arrayCopyNonAtomic( storage_buffer, (short) 11, baInput, offset, (short)8);
        resetICV();
    }

    public void resetICV(){
        Util.arrayFillNonAtomic( storage_buffer, (short) 11, (short) 8, (byte)0 );
    }
}
