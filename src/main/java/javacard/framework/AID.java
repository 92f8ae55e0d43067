/*
 * Holds an application identifier as its own copy of the given bytes and matches byte ranges
 * against it.
 */
package javacard.framework;

public class AID {
    /** The AID last registered or selected. */
    public static AID Aid;
    protected byte[] aid;

    public AID(byte[] bArray, short offset, byte length) {
        aid = new byte[length];
        System.arraycopy(bArray, offset, aid, 0, length);
    }

    public byte[] getAid() {
        return aid;
    }

    public byte getBytes(byte[] dest, short offset) {
        System.arraycopy(aid, 0, dest, offset, aid.length);
        return (byte) aid.length;
    }

    /**
     * The lengths must match before comparing, so a 5-byte prefix of a 7-byte AID matches only
     * through partialEquals.
     */
    public boolean equals(byte[] bArray, short offset, byte length) {
        return length == aid.length && partialEquals(bArray, offset, length);
    }

    public boolean partialEquals(byte[] bArray, short offset, byte length) {
        return length <= aid.length && Util.arrayCompare(bArray, offset, aid, (short) 0, length) == 0;
    }
}
