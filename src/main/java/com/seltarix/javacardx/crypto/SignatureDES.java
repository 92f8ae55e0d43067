package com.seltarix.javacardx.crypto;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;
import javacardx.crypto.Cipher;

/**
 * The Class SignatureDES.
 */
public class SignatureDES extends Signature {
	
	/** The Constant ALG_DES_MAC8_NOPAD_ISO9797_ALGO3. */
	public static final byte ALG_DES_MAC8_NOPAD_ISO9797_ALGO3 = (byte) 0x72;
	
	/** The des_8bytekey. */
	public static byte des_8bytekey;

    /** The cipher. */
    protected CipherCBC cipher; 
    
    /** The mode. */
    protected byte mode;
    
    /** The key. */
    protected GKey key; 
    
    /** The Constant MAC8_LENGTH. */
    private static final short MAC8_LENGTH = 8;
    
    /** The transformation. */
    protected byte transformation;
    
    /** The Constant SW_ERROR. */
    public static final byte SW_ERROR = (byte) 0x7C;
    
    /** The Constant SW_TRUE. */
    public static final byte SW_TRUE = (byte) 0x4E;
    
    /** The Constant SW_FALSE. */
    public static final byte SW_FALSE = (byte) 0xB2;

    /**
     * Instantiates a new signature des.
     *
     * @param transformation the transformation
     * @param s the s
     */
    public SignatureDES(byte transformation, boolean s) {
        // pick the underlying CBC cipher variant from the signature algorithm
        byte alg = 0;
        // Values below 3 (including 0 and negatives) select CBC variant 1, 3–4 select 2 and 5–6
        // select 3. 7 and above, such as ALG_DES_MAC8_NOPAD_ISO9797_ALGO3 (0x72), select 19.
        if (transformation < 3) {
            alg = 1;
        } else if (transformation < 5) {
            alg = 2;
        } else if (transformation < 7) {
            alg = 3;
        } else {
            alg = 19;
        }

        cipher = new CipherCBC(alg, s);
        this.transformation = transformation;

    }

    /**
     * Gets the algorithm.
     *
     * @return the algorithm
     */
    @Override
    public byte getAlgorithm() {
        return transformation;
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
        if ((theMode != MODE_SIGN) && (theMode != MODE_VERIFY)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        this.mode = theMode;
        // The cipher is always set to encrypt, because signing and verifying both recompute the
        // MAC and verify compares the result with the given one.
        cipher.init(theKey, Cipher.MODE_ENCRYPT);
    }
    
    /**
     * Inits the.
     *
     * @param theKey the the key
     * @param theMode the the mode
     * @param bArray the b array
     * @param bOff the b off
     * @param bLen the b len
     * @throws CryptoException the crypto exception
     */
    @Override
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException {
        if ((theMode != MODE_SIGN) && (theMode != MODE_VERIFY)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        this.mode = theMode;
        cipher.init(theKey, Cipher.MODE_ENCRYPT, bArray, bOff, bLen);
    }

    /**
     * Gets the length.
     *
     * @return the length
     * @throws CryptoException the crypto exception
     */
    @Override
    public short getLength() throws CryptoException {
        if (cipher.key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        if (!cipher.key.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        // % binds tighter than >>, so an odd transformation gives 8 >> 1 = 4 bytes and an even one
        // gives 8 bytes; 0x72 gives 8.
        return (short)(MAC8_LENGTH >> transformation % 2);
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
        // Intermediate data passes 0 as the last argument, while sign, verify, secureVerify and
        // signAndKeepICV pass 1 for their data.
        cipher.update(Data, Offset, Lenght, (byte) 0);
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
    	
        short len;
        if (mode != MODE_SIGN) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        
        // The MAC is read back from the cipher's ICV, and the ICV is not reset here, unlike in
        // verify.
        cipher.update(inBuff, inOffset, inLength, (byte) 1);
        
        len = getLength();
        this.cipher.getICV(outBuff, outOffset,len);
        return len;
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
        short res;
        // getLength runs before the mode check, so a missing or uninitialized key is reported
        // first.
        short len = getLength();
        if (mode != MODE_VERIFY) {
            CryptoException.throwIt((short) 4);
        }
        cipher.update(inBuff, inOffset, inLength, (byte) 1);
        // Only len bytes are compared whatever sigLen is; a sigLen different from len still fails
        // at the return test.
        res = cipher.compareToICV(sigBuff, sigOff, len);
        // The ICV is reset after every verify, whether the MAC matched or not.
        cipher.resetICV();
        return (sigLen == len && res == 0);
    }
    
	/**
	 * Returns SW_TRUE or SW_FALSE instead of a boolean. The MAC is compared twice over sigLen
	 * bytes and is accepted only if both comparisons return 0 and sigLen equals getLength().
	 */
	public byte secureVerify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOff, short sigLen) throws CryptoException {		

		short res;
		short res2;		
		if (mode != MODE_VERIFY) {
			CryptoException.throwIt((short) 4);
		}

		cipher.update(inBuff, inOffset, inLength, (byte) 1);

		res = cipher.compareToICV(sigBuff, sigOff, sigLen);
		res2 = cipher.compareToICV(sigBuff, sigOff, sigLen);
		cipher.resetICV();
		
		return (sigLen == getLength() && res == 0 && res2 == 0) ? SW_TRUE : SW_FALSE;
	}	
	
	
	/**
	 * Verify and keep icv.
	 *
	 * @param macBlock the mac block
	 * @param inLength the in length
	 * @throws CryptoException the crypto exception
	 */
	public void verifyAndKeepICV(byte[] macBlock, short inLength) throws CryptoException {
		byte finalbyte;
		
		// macBlock holds inLength data bytes followed by the 8-byte MAC at offset inLength. The
		// first byte is saved so the caller's buffer is unchanged after the masked MAC.
		finalbyte = macBlock[0];
		// the two low bits of the first byte are masked while the MAC is computed
		macBlock[0] &= (byte)0xFC;
		
		// This switches the cipher to variant 19 for this call and all later ones; the setting is
		// not restored.
		cipher.transformation = 19;
		cipher.update(macBlock, (short)0, inLength, (byte) 0);
		macBlock[0] = finalbyte;

		// A mismatch throws SW_SECURITY_STATUS_NOT_SATISFIED instead of returning. The computed
		// ICV stays in the cipher in either case.
		if (cipher.compareToICV(macBlock, inLength, (short) 8) != 0) {
			ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
		}
	}
	
	/**
	 * Sign and keep icv.
	 *
	 * @param inBuff the in buff
	 * @param inOffset the in offset
	 * @param inLength the in length
	 * @throws CryptoException the crypto exception
	 */
	public void signAndKeepICV(byte[] inBuff, short inOffset, short inLength)  throws CryptoException  {
	    // There is no mode check and no output; the resulting ICV stays in the cipher and can be
	    // read with getICV.
	    cipher.update(inBuff, inOffset, inLength, (byte) 1);
	} 

    /**
     * Sets the icv.
     *
     * @param inBuff the in buff
     * @param inOffset the in offset
     */
    public void setICV(byte[] inBuff, short inOffset) {
        cipher.setICV(inBuff, inOffset);
    }

    /**
     * Gets the icv.
     *
     * @param buffer the buffer
     * @param offset the offset
     */
    public void getICV(byte[] buffer, short offset) {
           cipher.getICV(buffer, offset);
    } 
}
