/*
 * Byte-array helpers. Copy and fill return the offset just past what they wrote, compare treats
 * bytes as unsigned, and shorts are read and written big-endian.
 */
package javacard.framework;

public class Util {
    private Util() {
    }

    /** Copies like System.arraycopy and returns the end offset in dest. */
    public static short arrayCopy(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        System.arraycopy(src, srcOff, dest, destOff, length);
        return (short) (destOff + length);
    }

    public static short arrayCopyNonAtomic(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        return arrayCopy(src, srcOff, dest, destOff, length);
    }

    public static short arrayFillNonAtomic(byte[] bArray, short bOff, short bLen, byte bValue) {
        java.util.Arrays.fill(bArray, bOff, bOff + bLen, bValue);
        return (short) (bOff + bLen);
    }

    /** Compares unsigned bytes: 0 when equal, -1 when src is smaller, 1 when it is greater. */
    public static byte arrayCompare(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        // Bytes are masked to 0..255, so 0x80 against 0x7F returns 1 where a signed compare would
        // give -1. A zero length returns 0.
        for (short i = 0; i < length; i++) {
            int a = src[srcOff + i] & 0xFF;
            int b = dest[destOff + i] & 0xFF;
            if (a != b) {
                return (byte) (a < b ? -1 : 1);
            }
        }
        return 0;
    }

    public static short makeShort(byte b1, byte b2) {
        // The masks stop sign extension: 0x12 and 0xAB give 0x12AB, rather than high bits set by
        // the negative byte 0xAB.
        return (short) (((b1 & 0xFF) << 8) | (b2 & 0xFF));
    }

    public static short getShort(byte[] bArray, short bOff) {
        return makeShort(bArray[bOff], bArray[bOff + 1]);
    }

    public static short setShort(byte[] bArray, short bOff, short sValue) {
        // The high byte goes first: 0x9000 writes 0x90 then 0x00, and the return is bOff + 2.
        bArray[bOff] = (byte) (sValue >> 8);
        bArray[bOff + 1] = (byte) sValue;
        return (short) (bOff + 2);
    }
}
