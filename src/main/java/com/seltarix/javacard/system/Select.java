/*
 * Answers SELECT by name for the currently selected application; any other SELECT fails with a
 * status chosen from the card manager state and the data length. Otherwise it writes an FCI
 * template from offset 5 of the APDU buffer, holding the AID and proprietary data: six CPLC bytes,
 * a block length and, when present, the BF0C TLV. It then patches the lengths and stores the
 * response length in the security domain's sFlag. In card manager state 0x7F the same response is
 * built, and a 0x6283 exception is rethrown after it.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

/**
 * The Select command implementation.
 */
public class Select extends GINS {

    /** Select command INS code. */
    public static final short CODE = (short) 0xA4;

    private static final short APDU_LENGTH_INPUT = (short) 0xFF;
    public static final byte FCI_TEMPLATE = 0x6F;
    public static final byte FCI_PROPRIETARY = (byte) 0xA5;
    public static final byte FCI_AID = (byte) 0x84;
    public static final short FCI_DISCRETIONARY = (short) 0xBF0C;
    public static final short FCI_APLC = (short) 0x9F6E;
    public static final short MAX_BLOCK_LENGTH = (short) 0x9F65;
    public static final short OFFSET_APLC = (short) 7;
    public static final short APLC_LENGTH = (short) 6;

    public Select() {
        sINS = CODE;
    }

    /**
     * Process the SELECT command.
     */
    public synchronized short process(byte[] buffer, short offset) {
        short status = (short) OPSystem.getCardManagerState();

        short activeState;
        boolean bMustSelect = false;
        // offset is the incoming data length; the data is received only when there is some.
        if (offset != 0) {
            GSystem.oAPDU.setIncomingAndReceive();
        }
        if (!selectingApplet()) {
            bMustSelect = true;
        }
        if (bMustSelect) {
            // Later checks overwrite earlier ones: a length outside 5 to 16 gives 0x6700 over
            // 0x6A81, which in turn beats 0x6A82 or 0x6A86.
            if (GSystem.getAttempted()) {
                activeState = (short) 0x6A82;
            } else {
                activeState = (short) 0x6A86;
            }
            if (status == (short) 0x7F) {
                activeState = (short) 0x6A81;
            }
            if (offset < 5 || offset > 16) {
                activeState = (short) 0x6700;
            }
            ISOException.throwIt(activeState);
        }
        if (status == (short) 0x7F) {
            // Throwing and catching 0x6283 lets the FCI be built before that same exception object
            // is rethrown.
            try {
                ISOException.throwIt((short)0x6283);
            } catch(Throwable e) {
                if ((buffer[3] & 0x1C) != 0) {
                    ISOException.throwIt((short) 0x6A86);
                }
                buffer[5] = FCI_TEMPLATE;
                buffer[7] = FCI_AID;
                short sLength = (short) (9 + (buffer[8] =
                        GSystem.getSelected().getBytes(buffer, (short) 9)));
                buffer[sLength] = FCI_PROPRIETARY;
                short sPropLength = (short) (sLength + 1);
                buffer[sPropLength] = (byte) 13;
                GSystem.setShort(buffer, (short) (sLength + 2), FCI_APLC);
                buffer[(short) (sLength + 4)] = (byte) APLC_LENGTH;
                OPSystem.getCPLCData(GSystem.oAPDU, (short) (sLength + 5), OFFSET_APLC, APLC_LENGTH);
                buffer[GSystem.setShort(buffer, (short) (sLength + 11), MAX_BLOCK_LENGTH)] = (byte) 1;
                buffer[(short) (sLength + 14)] = (byte) APDU_LENGTH_INPUT;
                offset = (short) (sLength + 15);
                TLV46 oFirstTLVList = GINS.getSD().oTagBFOC;
                if (oFirstTLVList != null) {
                    GSystem.setShort(buffer, (short) 2, FCI_DISCRETIONARY);
                    offset = oFirstTLVList.getValue(buffer, offset);
                }
                buffer[6] = (byte) (offset - 7);
                buffer[sPropLength] = (byte) (offset - (short) (buffer[8] + 11));
                GINS.getSD().oSDContext.sFlag = (short) (offset - 5);
                throw e;

        }
        }
            // P2 with any of bits 0x1C set is refused with 0x6A86.
            if ((buffer[3] & 0x1C) != 0) {
                ISOException.throwIt((short) 0x6A86);
            }

            // Layout: byte 5 tag 6F, byte 6 template length, byte 7 tag 84, byte 8 AID length, AID
            // from byte 9, then A5 at sLength = 9 + AID length.
            buffer[5] = FCI_TEMPLATE;
            buffer[7] = FCI_AID;
            short sLength = (short) (9 + (buffer[8] =
                    GSystem.getSelected().getBytes(buffer, (short) 9)));
            buffer[sLength] = FCI_PROPRIETARY;
            short sPropLength = (short) (sLength + 1);
            // 13 is the A5 length without BF0C data; it is recomputed below.
            buffer[sPropLength] = (byte) 13;
            GSystem.setShort(buffer, (short) (sLength + 2), FCI_APLC);
            buffer[(short) (sLength + 4)] = (byte) APLC_LENGTH;
            OPSystem.getCPLCData(GSystem.oAPDU, (short) (sLength + 5), OFFSET_APLC, APLC_LENGTH);
            // setShort returns the offset after the tag, so the 1 is that element's length byte
            // and 0xFF at sLength+14 its value.
            buffer[GSystem.setShort(buffer, (short) (sLength + 11), MAX_BLOCK_LENGTH)] = (byte) 1;
            buffer[(short) (sLength + 14)] = (byte) APDU_LENGTH_INPUT;
            offset = (short) (sLength + 15);
            TLV46 oFirstTLVList = GINS.getSD().oTagBFOC;
            if (oFirstTLVList != null) {
                // The BF0C tag is written into buffer bytes 2 and 3 before getValue appends the
                // stored TLV at offset and returns the new end.
                GSystem.setShort(buffer, (short) 2, FCI_DISCRETIONARY);
                offset = oFirstTLVList.getValue(buffer, offset);
            }
            // Example with a 7-byte AID and no BF0C: sLength 16, offset 31, template length 31-7 =
            // 24, A5 length 31-18 = 13.
            buffer[6] = (byte) (offset - 7);
            buffer[sPropLength] = (byte) (offset - (short) (buffer[8] + 11));
            // In that example 31-5 = 26 bytes of response follow offset 5; the value is both
            // stored and returned.
            return GINS.getSD().oSDContext.sFlag = (short) (offset - 5);

    }

    /**
     * Check access to this command.
     * <p>
     * @param sLength The short representing the length of the dataField
     */
    public void checkSecurity(short sLength) {
        // Any nonzero data length ends the command with 0x6E00; a length of 0 passes.
        if (sLength != 0) {
            ISOException.throwIt((short) 0x6E00);
        }
    }

    /** True for a SELECT by name (P1 04) of the selected applet's AID. */
    private boolean selectingApplet() {
        final byte[] buffer = GSystem.buffer;
        return buffer[2] == 4 && GSystem.getSelected().equals(buffer, (short) 5, buffer[4]);
    }
}
