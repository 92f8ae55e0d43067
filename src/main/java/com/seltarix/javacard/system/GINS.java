/*
 * Base for command handlers. sINS names the instruction, process does the work, checkSecurity
 * unwraps secured commands through the current security domain's session, and reset clears that
 * domain's context after a failing status.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public abstract class GINS {

    public static final byte OP_FREE = (byte) 0x80;
    public static final short INCOMING = (short) 0x0100;
    public static final short LC_IS_0 = (short) 0x0200;
    private static final short SW_WARNING = (short) 0x63FF;
    public static final byte OP_SECURED = (byte) 0x84;
    public short sINS;

    public abstract short process(final byte[] ramBuffer, short p_sReason) throws ISOException;

    public synchronized void checkSecurity(final short sSec) throws ISOException {

        // Class bytes other than 0x84 and 0x80 fail with 6E00, except for INS 0xC0.
        if ((sSec != (short) OP_SECURED) && (sSec != (short) OP_FREE)) {
            if (GSystem.buffer[1] == (byte) 0xC0) {
                return;
            }
            ISOException.throwIt((short) 0x6E00);
        }
        final Session oScp = getSecureChannel();
        // Without an open secure channel, only INS 0xCA gets through; anything else gets 6985.
        if (oScp.getSecurityLevel() == 0 && (GSystem.buffer[1] != (byte) 0xCA)) {
            ISOException.throwIt((short) 0x6985);
        }


        if ((oScp.unwrap_check(GSystem.oAPDU.getBuffer(), (byte) 1)) != 0) oScp.unwrap_final((byte) 1, GSystem.oAPDU);
    }

    public static Session getSecureChannel() {
        final Session oChannel = GINS.getSD().oSDContext.oSession;
        return oChannel;
    }

    public static OPApplet getSD() {
        return OPApplet.oCurrentSD;
    }

    public synchronized short reset(final SDContext oSDCtx, final short sReason) {

        // The context is reset for reasons above 0x63FF or negative: 0x6A80 resets it and 0x6300
        // does not, and 0x9000 is negative as a short, so it resets too.
        if ((sReason > SW_WARNING) || (sReason < 0)) oSDCtx.reset();
        return oSDCtx.sFlag;
    }

    public synchronized void isCardTerminated() {
        // Once the card manager state is -1, only INS 0xCA is served; everything else gets 6D00.
        if ((OPSystem.getCardManagerState() == -1) && (sINS != ((short) 0xCA))) {
            ISOException.throwIt((short) 0x6D00);
        }
    }
}
