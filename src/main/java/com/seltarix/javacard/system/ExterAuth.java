/*
 * Handles EXTERNAL AUTHENTICATE by passing the APDU to the current security domain's secure
 * channel. It accepts only class byte 0x84. On reset it closes the channel.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public class ExterAuth extends GINS {

    public static final short CODE = (short) 0x182;

    public ExterAuth() {
        sINS = CODE;
    }

    @Override
    public void checkSecurity(final short sSec) throws ISOException {
        // The byte cast sign-extends 0x84 to 0xFF84, so sSec must be given in that form or the
        // command fails with 6E00.
        if (sSec != (short) ((byte) 0x84)) ISOException.throwIt((short) 0x6E00);
    }

    @Override
    public short process(final byte[] baScratch, short sReason0x40) throws ISOException {

        synchronized (this) {


            // Above card manager state 7, a command with P1 bit 0 clear needs bit 0x80 in
            // configuration byte 2. Masking the sign-extended byte with ~0x7F leaves only that
            // bit.
            if (OPSystem.getCardManagerState() > (byte) 7) {
                if ((baScratch[2] & 0x01) == 0) {
                    if ((GSystem.getConfigCard(GSystem.GP_FILE_CONFIGURATION) & (short) ~0x7F) == 0) {
                        GSystem.throwISOExceptionConditionOfUse();
                    }
                }
            }
            GINS.getSecureChannel().verifyExternalAuthenticate((byte) 1, GSystem.oAPDU);

        }
        return 0;
    }

    @Override
    public short reset(final SDContext oSDCtx, final short sReason) {
        synchronized (this) {

            try {
                // If the close fails with an ISOException, its reason becomes sReason; other
                // exceptions are ignored.
                oSDCtx.oSession.closeSecureChannel((byte) 1);

            } catch (ISOException e) {
                e.setReason(sReason);
            } catch (Exception e) {
            }
        }
        return 0;
    }
}
