/*
 * Stores one data object in baTLV, whose first two bytes are matched against bytes 2-3 of a
 * command. getValue copies the stored object into the output when the tag matches, and setValue
 * overwrites its value bytes after checking the length.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.Util;

public class GemTLV extends TLV46 {

    public byte[] baTLV;

    @Override
    protected short getValue(final byte[] pbaDst, final short sSize) {

        final short nSize;
        short sOffset=0;
        if (Util.arrayCompare(pbaDst, (short) ( 2), baTLV, (short) 0, (short) 2) == 0) {
            // Tags starting with 0 skip one byte; a command starting 00 CA skips three instead.
            if (baTLV[0] == 0) sOffset = (short) ( 1);
            if ((pbaDst[0] == 0) && ((pbaDst[1]&0xFF) == 0xCA)) sOffset = (short) ( 3);
            nSize = (short) (baTLV.length - sOffset);
            // Returns sSize plus the number of bytes copied; with no tag match it returns 0.
            return Util.arrayCopyNonAtomic(baTLV, sOffset, pbaDst, sSize, nSize);
        }
        else nSize=0;

        return nSize;
    }

    @Override
    protected short setValue(final byte[] TLVAPDU, final short sRecData) throws ISOException {

        if ((Util.arrayCompare(TLVAPDU, (short) ( 2), baTLV, (short) 0, (short) 2)) != 0) {
            return 0;
        }

        // The incoming length must equal the stored value length, baTLV.length - 3.
        if (sRecData != (short) (baTLV.length - 3)) GSystem.throwISOExceptionWrongData();

        // The value is read from offset 5 of the command and written after the first three stored
        // bytes.
        return Util.arrayCopy(TLVAPDU, (short) ( 5), baTLV, (short) 3, sRecData);
    }

    public static native short getLVAPDU(short pos);

    public GemTLV() {
    }

    public GemTLV(byte[] baTLV, short sOffset) {
        super();
        this.baTLV = new byte[(short) (sOffset+3)];

        // Copies sOffset + 3 bytes, starting at index 2 of the source.
        Util.arrayCopy(baTLV, (short) 2, this.baTLV, (short) 0, (short) (sOffset+3));
    }
}
