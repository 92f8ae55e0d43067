package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

/**
 * The set status method.
 */
public class SetStatus extends GINS {

    /** SetStatus instruction byte Value. */
    public static final short CODE = (short) 0x2F0;

    /**
     * Creates a new instance of SetStatus.
     */
    public SetStatus() {
        sINS = CODE;
    }

    /**
     * Process the GP SET STATUS command.
     */
    public short process(byte[] buffer, short wOffset) throws ISOException {
        OPApplet sd = getSD();

        if (buffer[2] == 1) {
            short sStatus = (short) (buffer[5] & 0x00FF);
            if ((sStatus & 0xF8) != 0xF0) {
                if (sStatus == 0xF9) {
                    sd.bSCP = 1;
                    return 0;
                }
                if (sStatus == 0xFA) {
                    sd.bSCP = 2;
                    return 0;
                }
                GSystem.throwISOExceptionIncorrectP1P2();
            }
            GSystem.setCardManagerState((byte) sStatus);
            return 0;
        }
        if (wOffset > 16 || wOffset < 5) {
            GSystem.throwISOExceptionWrongLength();
        }
        return 0;
    }

    /**
     * Changes the Card Manager state.
     * <p>
     * @param ins The new card manager state
     * @return 0
     */
    public short processCMCriteria(byte ins) throws ISOException {
        if (ins != (byte) 0x7F || !OPSystem.lockCardManager()) {
            if (ins == (byte) 0xFF) {
                OPSystem.terminateCardManager();
            } else {
                GSystem.throwISOExceptionIncorrectP1P2();
            }
        }

        return 0;
    }

    /**
     * Change an application or a SD.
     * <p>
     * @param buffer The buffer contains the command parameters
     * @param status The new application state
     * @return 0
     */
    public short processAppletCriteria(byte[] buffer, byte status) {
        OPApplet sd = getSD();
        AppletReg oRegister = GSystem.getActive();
        if (!oRegister.equals(buffer, (short) 5, buffer[4])) {
            GSystem.throwISOExceptionConditionOfUse();
        }

        if (status == (byte) 0x0F) {
            try {
                if (oRegister.isAllowed((byte) 64)) {
                    short sDAPID = sd.sKeyDAPID;
                    if (sd.getKey((short) (sDAPID >> 8),
                            (short) ((byte) sDAPID)) == null) {
                        GSystem.throwISOExceptionConditionOfUse();
                    }
                }
                KeySet oKeyRoot = sd.oKeyRoot;
                while (oKeyRoot.sID <= (short) 0x0300) {
                    oKeyRoot = oKeyRoot.oNext;
                }
            } catch (RuntimeException runtimeE) {
                GSystem.throwISOExceptionConditionOfUse();
            }
        }
        boolean ok = OPSystem.setCardContentState(status);
        if (!ok) {
            GSystem.throwISOExceptionConditionOfUse();
        }
        return 0;
    }
}
