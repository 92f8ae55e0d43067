package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

/**
 * The PUT DATA method.
 * Data are stored as TLV structures of the security domain.
 * The maximum length of data accepted is 127.
 */
public class PutData extends GINS {
    static final short TAG_LONG = (short) 0x1F;
    private static final short SECOND_BYTE = 0;

    /** The INS code. */
    public static final short CODE = (short) 0x1DA;

    /**
     * Default Constructor.
     */
    public PutData() {
        sINS = CODE;
        }

    /**
     * Process Put Data method.<p>
     * Format: CLA INS P1P2 Lc Data<p>
     * Execution: <p>
     * An existing TLV structure takes the data with setValue,
     * otherwise a new TLV structure is added within a transaction.<p>
     * Exception when P1 P2 is incorrect<p>
     * @param buffer   The buffer<p>
     * @param wLength  The apdu length received<p>
     * */
    public short process(byte[] buffer, short wLength) {
        OPApplet sd = getSD();
        TLV46 oPrev = sd.oTLVRoot;
        GemTLV oNew;
        short sIdentifier = checkP1P2Lc(buffer, wLength);
        /* Check whether TLV structure already present
        in memory and replace if found*/
        while (oPrev != null) {
            /* A non-zero result means an existing
             * TLV structure took the data */
            if (oPrev.setValue(buffer, wLength) != 0) {
                return 0;
            }
            oPrev = oPrev.oNext;
        }
        JCSystem.beginTransaction();
        GSystem.disableCardIsMuteOnAllocate();
        oNew = new GemTLV(buffer, wLength);
        oNew.oNext = sd.oTLVRoot;
        sd.oTLVRoot = oNew;
        if (sIdentifier == (short) 0xBF0C) {
            sd.oTagBFOC = oNew;
        }
        if (sIdentifier == (short) 0xCF) {
            if (sd.baTag00CF == null) {
                sd.baTag00CF = oNew.baTLV;
            }
        }
        JCSystem.commitTransaction();
        return 0;
    }

    /**
     * Checks the identifier and the data length, returns P1P2.
     * <p>
     * @param buffer   The buffer.
     * @param wLength  The apdu length received.
     * @return The pseudo TAG BER (P1P2) identifier.
     * @exception ISOException if P1P2 is zero.
     * @exception ISOException if the data length is greater than 127.
     **/
    protected static short checkP1P2Lc(byte[] buffer, short wLength)
            throws ISOException {
        short sIdentifier = Util.getShort(buffer, (short) 2);
        if (0 == sIdentifier) {
            GSystem.throwISOExceptionIncorrectP1P2();
        }
        if (wLength > 0x7F) {
            GSystem.throwISOExceptionWrongData();
        }
        return sIdentifier;
    }
}
