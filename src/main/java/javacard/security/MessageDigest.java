/*
 * Abstract message digest API. getInstance builds a MessageDigestPK for ALG_SHA or ALG_MD5,
 * passing the externalAccess flag. ALG_RIPEMD160 and any other value call CryptoException.throwIt
 * with reason 3.
 */
package javacard.security;

import com.seltarix.javacardx.crypto.MessageDigestPK;

public abstract class MessageDigest {
    public static final byte ALG_SHA = 1;
    public static final byte ALG_MD5 = 2;
    public static final byte ALG_RIPEMD160 = 3;

    public static final MessageDigest getInstance(byte algorithm, boolean externalAccess) throws CryptoException {

        if (algorithm != 1 && algorithm != 2) {
            CryptoException.throwIt((short) 3);
            return null;
        }
        // Each call creates a new digest object.
        MessageDigest md = new MessageDigestPK(algorithm, externalAccess);
        return md;
    }

    protected MessageDigest() {
    }

    public abstract void reset();

    public abstract void update(byte[] inBuff, short inOffset, short inLength);

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

    public abstract byte getAlgorithm();

    public abstract byte getLength();
}
