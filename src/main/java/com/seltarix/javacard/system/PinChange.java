/*
 * Handles a PIN change for the global PIN. P2 carries the new try limit: 0 only resets and
 * unblocks the PIN, while a value from 3 to 15 requires an 8-byte PIN block. The secure channel
 * decrypts that block in place before it is checked nibble by nibble. The reset, the optional
 * try-limit change and the PIN update then run inside one transaction, so they complete or roll
 * back together.
 */
package com.seltarix.javacard.system;

import javacard.framework.APDUException;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

/**
 * The application PIN change method.
 */
public class PinChange extends GINS {

    /** The GP instruction code. */
    public static final short CODE = (short) 0x24;

    /**
     * Exact data length required, and also the number of block bytes, starting at offset 5, that
     * are written into the PIN.
     */
    public static final byte GLOBAL_PIN_LENGTH = 8;
    private static final short PIN_CONTROL = (short) 2;
    private static final short PIN_LENGTH_MIN = (short) 4;
    private static final short PIN_LENGTH_MAX = (short) 12;
    /**
     * Nibble value that must fill every position after the last PIN digit.
     */
    private static final short FILLER = (short) 15;
    private static final short DIGIT = (short) 9;

    /**
     * Application PIN change method constructor.
     */
    public PinChange() {
        sINS = CODE;
    }

    /**
     * Process application PIN change method.
     */
    public short process(byte[] buffer, short offset) throws ISOException {

        synchronized (this) {
            // P2 is the requested try limit; tryLimit is later reused as the count of PIN digits
            // still expected.
            short tryLimit = (short) buffer[3];
            byte nb = 0x00;
            if (nb != tryLimit) {
                if ((tryLimit < 3) || (tryLimit > 15)) {
                    GSystem.throwISOExceptionIncorrectP1P2();
                }
            }
            if (nb == tryLimit) {
                GSystem.globalPIN.resetAndUnblock();
            } else {
                // If receiving throws APDUException, offset keeps the value the caller passed, and
                // that value faces the length check.
                try {
                    offset = GSystem.oAPDU.setIncomingAndReceive();
                } catch (APDUException e) {
                }
                if (offset != GLOBAL_PIN_LENGTH) {
                    GSystem.throwISOExceptionWrongLength();
                }
                getSecureChannel().decryptVerifyKey((byte) 1, GSystem.oAPDU,
                        (short) 3);
                // Walk the PIN block nibble by nibble: control, length, digits, filler
                byte i = 5;
                byte n = 4;
                do {
                    // Nibble of byte i: the high half when n is 4, the low half when n is 0. Byte
                    // 5 holds the control and length nibbles, and bytes 6 to 12 hold the digits
                    // and then the filler.
                    byte digit = (byte) (buffer[i] >> n & 0xF);
                    if (i == 5) {
                        if ((n != 4) || (digit == PIN_CONTROL)) {
                            if (n == 0) {
                                if ((digit < PIN_LENGTH_MIN)
                                        || (digit > PIN_LENGTH_MAX)) {
                                    tryLimit = (short) digit;
                                    GSystem.throwISOExceptionWrongData();
                                } else {
                                    tryLimit = (short) digit;
                                }
                            }
                        } else {
                            GSystem.throwISOExceptionWrongData();
                        }
                    } else if (((tryLimit > 0) && (digit > 9))
                            || ((tryLimit < 1) && (digit != FILLER))) {
                        GSystem.throwISOExceptionWrongData();
                    } else {
                        // Counts down every nibble after the header; once it reaches 0, every
                        // remaining nibble must be F. Example 0x24 0x12 0x34 0xFF...: control 2,
                        // length 4, digits 1 2 3 4, then ten F nibbles.
                        tryLimit -= 1;
                    }
                    // Toggles n between 4 and 0, and i advances only when n returns to 4, so the
                    // loop reads 16 nibbles across bytes 5 to 12.
                    n = (byte) (n ^ 4);
                    i = (byte) (i + (n >> 2));
                } while (i < 13);
                JCSystem.beginTransaction();
                GSystem.globalPIN.resetAndUnblock();
                // Compared with P2 read again, because tryLimit now holds the digit countdown.
                if (GSystem.globalPIN.getTriesRemaining() != (short) buffer[3]) {
                    GSystem.ownerPinChangeTryLimit(
                            GSystem.globalPIN,
                            Util.makeShort((byte) (-buffer[3]),
                                    buffer[3]));
                }
                // The whole 8-byte block, control and length nibbles included, becomes the PIN
                // value.
                GSystem.globalPIN.update(buffer, (short) 5, GLOBAL_PIN_LENGTH);
                JCSystem.commitTransaction();
            }
        }
        return 0;
    }
}
