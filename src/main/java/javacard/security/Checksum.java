/*
 * Abstract checksum API whose subclasses supply init, update, doFinal and getAlgorithm.
 * getInstance never hands out an instance, because it unconditionally calls
 * CryptoException.throwIt with reason 3, so checksums exist only through subclasses built
 * directly.
 */
package javacard.security;

public abstract class Checksum {
    public static final byte ALG_ISO3309_CRC32 = 2;
    public static final byte ALG_ISO3309_CRC16 = 1;

    public static final Checksum getInstance(byte algorithm, boolean externalAccess) throws CryptoException {
        CryptoException.throwIt((short) 3);
        return null;
    }

    protected Checksum() {
    }

    public abstract void init(byte[] buffer, short offset, short length) throws CryptoException;

    public abstract void update(byte[] inBuff, short inOffset, short inLength);

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

    public abstract byte getAlgorithm();
}
