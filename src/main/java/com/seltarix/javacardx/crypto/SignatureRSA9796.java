package com.seltarix.javacardx.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * The Class SignatureRSA9796.
 */
public class SignatureRSA9796 extends SignatureRSA {
    
    /** The transient type. */
    private byte transientType;
    
    /**
     * Instantiates a new signature rs a9796.
     *
     * @param transformation the transformation
     * @param s the s
     */
    public SignatureRSA9796(byte transformation, boolean s) {
        super(transformation, s);
        // The same rule as the base buffer applies: with s true the stored message is cleared on
        // reset, otherwise also on deselect.
        this.transientType = s ? JCSystem.CLEAR_ON_RESET: JCSystem.CLEAR_ON_DESELECT;
    }

    /**
     * Update.
     *
     * @param Data the data
     * @param Offset the offset
     * @param Lenght the lenght
     * @throws CryptoException the crypto exception
     */
    @Override
    public void update(byte[] Data, short Offset, short Lenght) throws CryptoException {
        super.update(Data, Offset, Lenght);
        // Besides being hashed, each chunk is copied into shaBuff so RSASign receives the message
        // together with its digest.
        messageStorage(Data, Offset, Lenght);
    }

    /**
     * Message storage.
     *
     * @param Data the data
     * @param Offset the offset
     * @param Length the length
     * @return the short
     */
    private short messageStorage(byte[] Data, short Offset, short Length) {
        
        // Layout of shaBuff: bytes 0–1 hold the stored count, byte 2 a marker starting at 0x4B,
        // the message starts at offset 3 and the digest follows it. With getLength() 128, len is
        // 106 and the buffer is 129 bytes: 3 + 106 + a 20-byte SHA digest.
        short len = (short)(key.getLength() - 23 + 1);        
        short index = 0;
        
        if (shaBuff == null) {
            short size = (short)(len+23);
            shaBuff = JCSystem.makeTransientByteArray(size, transientType);
            shaBuff[2] = 0x4B; 
            index = 0;
        } else {
            index = GRSAModExpKey.GetShort(shaBuff, (short)0);
        }
        // Once the total would exceed len, the marker becomes 0x6A and bytes past len are dropped.
        if ((short)(index+Length) > len) 
            shaBuff[2] = (byte)0x6A; 
        // When the buffer is already full, nothing is copied and the count stays at len.
        if (index < len) {
            if (shaBuff[2] == (byte)0x6A) Length = (short)(len - index); 
            Util.arrayCopy(Data, Offset, shaBuff, (short)(index+3), Length);
            index += Length;
            GRSAModExpKey.SetShort(shaBuff, (short)0, index);
        }
        return index;
    }

    /**
     * Sign.
     *
     * @param inBuff the in buff
     * @param inOffset the in offset
     * @param inLength the in length
     * @param outBuff the out buff
     * @param outOffset the out offset
     * @return the short
     * @throws CryptoException the crypto exception
     */
    @Override
    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException {

        if (mode != MODE_SIGN) CryptoException.throwIt(CryptoException.INVALID_INIT);
        if (!key.isInitialized()) CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        short index = messageStorage(inBuff, inOffset, inLength);
        // The digest is written right after the stored message, at index + 3.
        md.doFinal(inBuff, inOffset, inLength, shaBuff, (short)(index+3)); 
        return RSASign(key, outBuff, outOffset, (short)0, (short)0, (short)transformation, shaBuff);
    }

    /**
     * Verify.
     *
     * @param inBuff the in buff
     * @param inOffset the in offset
     * @param inLength the in length
     * @param sigBuff the sig buff
     * @param sigOff the sig off
     * @param sigLen the sig len
     * @return true, if successful
     * @throws CryptoException the crypto exception
     */
    @Override
    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOff, short sigLen) throws CryptoException {

        if (mode != MODE_VERIFY) CryptoException.throwIt(CryptoException.INVALID_INIT);
        if (!key.isInitialized()) CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        short len = getLength();
        // A length mismatch returns false before inBuff is stored or hashed.
        if (sigLen != len) return false;
        byte[] buffer = inBuff;
        short index = messageStorage(inBuff, inOffset, inLength);
        md.doFinal(buffer, inOffset, inLength, shaBuff, (short)(index+3));
        byte res = RSAVerif(key, sigBuff, sigOff, sigLen, RSA_VERIF, (short)transformation, shaBuff);
        return (res == 1);
    }
    
    /**
     * Inits the.
     *
     * @param theKey the the key
     * @param theMode the the mode
     * @throws CryptoException the crypto exception
     */
	@Override
	public void init(Key theKey, byte theMode) throws CryptoException {
        // key and mode are checked and stored by the RSA signature base
        super.init(theKey, theMode);
    }

}
