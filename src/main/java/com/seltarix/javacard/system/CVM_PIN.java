/*
 * Wraps OwnerPIN as a GlobalPlatform CVM. Submitted values are copied into cvm_flag from offset 2,
 * formatted into an 8-byte block, and then compared or stored through OwnerPIN's check and update.
 * cvm_flag[0] holds the last result (-123 verified, 122 failed, 0 reset), and cvm_flag[1] is set
 * by each verify attempt. Changing the value, changing the try limit, blocking and unblocking all
 * require bit 2 in the selected applet's properties.
 */
package com.seltarix.javacard.system;

import javacard.framework.JCSystem;
import javacard.framework.OwnerPIN;
import javacard.framework.PINException;
import javacard.framework.Util;

import org.globalplatform.CVM;

public class CVM_PIN extends OwnerPIN implements CVM {
    public static final short CVM_SUBMITTED = (short) 1;
    private static final short OFFSET_CVM_VALUE = (short) 2;
    private byte format;
    /**
     * Transient, cleared on card reset. It holds two status bytes followed by the value buffer, so
     * its size is maxPINSize + 2.
     */
    private byte[] cvm_flag;

    public CVM_PIN(byte tryLimit, byte maxPINSize) throws PINException {
        super(tryLimit, maxPINSize);
        setValidatedFlag(true);
        format = 2;
        cvm_flag = JCSystem.makeTransientByteArray((short) (maxPINSize + 2), (byte) 1);
    }

    /**
     * Once the stored format is 3, a submitted format must be above 2; otherwise a submitted
     * format must not be 3. A mismatch uses up one try and throws PINException reason 1.
     */
    private void checkFormat(byte format) {
        if (this.format == (byte) 3) {
            if (format > (byte) 2) {
                return;
            }
        } else if (format != (byte) 3) {
            return;
        }
        counterSub();
        PINException.throwIt((short) 1);
    }

    /**
     * Format 1 packs ASCII hex digits two to a byte, in place: "1234" becomes 12 34, and an odd
     * last digit is padded with F, so "123" becomes 12 3F. Formats 2 and 3 keep their bytes as
     * given, and any other format throws reason 1.
     */
    private void formatCVM(byte[] cvm, short sOffset, byte size, byte format) {
        byte i = 0;
        short len = (short) (sOffset + size);
        byte nibbleSize = size;
        switch (format) {
            case (byte) 1:
                nibbleSize = (byte) (size >> 1);
                if (nibbleSize > (byte) 0) {
                    for (i = 0; i < nibbleSize; i = (byte) (i + 1)) {
                        int i2 = sOffset + i;
                        // The source digit for output byte i sits at sOffset + 2i, so each write
                        // lands at or before bytes already read.
                        cvm[(short) i2] = (byte) (convertValueFromCharToHex(cvm[(short) (i2 + i)]) << 4);
                        cvm[(short) i2] = (byte) (((byte) (convertValueFromCharToHex(cvm[(short) (i2 + i + 1)]) & 15)) + cvm[(short) i2]);
                    }
                }
                if ((size & 1) > (byte) 0) {
                    cvm[(short) ((sOffset + nibbleSize) + 0)] = (byte) ((convertValueFromCharToHex(cvm[(short) (len - 1)]) << 4) + 15);
                    nibbleSize++;
                    break;
                }
                break;
            case (byte) 2:
                break;
            case (byte) 3:
                break;
            default:
                PINException.throwIt((short) 1);
                break;
        }
        // Pads with 0xFF up to 8 bytes, so check and update always see the same block for the same
        // PIN.
        Util.arrayFillNonAtomic(cvm, (short) ((sOffset + nibbleSize) + 0), (short) (8 - nibbleSize), (byte) -1);
    }

    @Override
    public boolean isSubmitted() {
        // A blocked PIN never reports as submitted, even after an attempt.
        if (isBlocked()) return false;
        if (cvm_flag[1] == (byte) 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isVerified() {
        // -123 is written only by a verify that matched.
        return cvm_flag[0] == (byte) -123;
    }

    @Override
    public boolean isBlocked() {
        return getTriesRemaining() == (byte) 0;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean update(byte[] pinBuffer, short pinOffset, byte length, byte format) {
        try {
            // The new value is formatted the same way verify formats input, so a later verify can
            // match. The flags are cleared afterwards, and any throwable gives false.
            if (checkPrivilege()) {
                if (GSystem.isJcreEntryPoint(pinBuffer)) {
                    Util.arrayCopyNonAtomic(pinBuffer, pinOffset, cvm_flag, OFFSET_CVM_VALUE, (short) length);
                    formatCVM(cvm_flag, OFFSET_CVM_VALUE, length, format);
                    update(cvm_flag, OFFSET_CVM_VALUE, (byte) 8);
                    this.format = format;
                    resetState();
                    return true;
                }
                return false;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean resetState() {
        // A blocked PIN keeps its flags.
        if (isBlocked()) {
            return false;
        }
        cvm_flag[0] = (byte) 0;
        cvm_flag[1] = (byte) 0;
        return true;
    }

    @Override
    public boolean blockState() {
        if (checkPrivilege()) {
            // Blocks by setting the tries left to zero.
            GSystem.ownerPinSetTryCount(this, (short) 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean resetAndUnblockState() {
        try {
            if (checkPrivilege()) {
                resetAndUnblock();
                cvm_flag[0] = (byte) 0;
                cvm_flag[1] = (byte) 0;
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean setTryLimit(byte tryLimit) {
        boolean ret;
        // Limits below 1 are refused. A limit equal to the tries left returns true without writing
        // anything.
        if (tryLimit < (byte) 1) {
            ret = false;
        } else {
            byte currentTry = getTriesRemaining();
            ret = false;
            boolean isNeedCommit = false;
            try {
                if (tryLimit != currentTry) {
                    if (!checkPrivilege()) {
                        return false;
                    }
                    // A transaction is opened only when none is open, so a caller's transaction is
                    // left alone.
                    isNeedCommit = JCSystem.getTransactionDepth() == (byte) 0;
                    if (isNeedCommit) {
                        JCSystem.beginTransaction();
                    }
                    // The value packs (-n, n); GSystem keeps the low byte n.
                    GSystem.ownerPinChangeTryLimit(this, Util.makeShort((byte) (-tryLimit), tryLimit));
                    if (isNeedCommit) {
                        JCSystem.commitTransaction();
                    }
                }
                ret = true;
            } catch (Throwable t) {
                // The runtime has no rollback, so ending the transaction is all an abort could do.
                if (isNeedCommit && JCSystem.getTransactionDepth() != (byte) 0) {
                    JCSystem.commitTransaction();
                }
            }
        }
        return ret;
    }

    @Override
    public short verify(byte[] pin, short pinOffset, byte length, byte format) {
        // Set before any check, so an attempt that fails or throws still counts as submitted.
        cvm_flag[1] = (byte) 1;
        try {
            // A format mismatch uses up one try and throws; the catch below turns this into the
            // failure result.
            checkFormat(format);
            Util.arrayCopyNonAtomic(pin, pinOffset, cvm_flag, OFFSET_CVM_VALUE, (short) length);
            formatCVM(cvm_flag, OFFSET_CVM_VALUE, length, format);
            if (true == check(cvm_flag, OFFSET_CVM_VALUE, (byte) 8)) {
                cvm_flag[0] = (byte) -123;
                return (short) 0;
            }
        } catch (Throwable th) {
        }
        // Reached by a mismatch or by any throwable: the result is stored as failed and -1 is
        // returned.
        cvm_flag[0] = (byte) 122;
        return (short) -1;
    }

    private static boolean checkPrivilege() {
        // Requires bit 2 in the properties of the applet GSystem reports as selected.
        return (GSystem.getSelected().getProperties() & 2) == 2;
    }

    private void counterSub() {
        // At zero nothing changes; otherwise the tries left drop by one, packed as (-i, i) like
        // the try-limit calls.
        int i = getTriesRemaining();
        if (i != 0) {
            i--;
            GSystem.ownerPinSetTryCount(this, Util.makeShort((byte) (-i), (byte) i));
        }
    }

    /**
     * Maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15, and anything else to -1: for example 'b' (98)
     * minus 87 gives 11.
     */
    private static byte convertValueFromCharToHex(byte val) {
        int ret = -1;
        if (val >= (byte) 48 && val <= (byte) 57) {
            ret = val - 48;
        } else if (val >= (byte) 65 && val <= (byte) 70) {
            ret = val - 55;
        } else if (val >= (byte) 97 && val <= (byte) 102) {
            ret = val - 87;
        }
        return (byte) ret;
    }
}
