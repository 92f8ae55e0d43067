/*
 * Holds the static state the system classes share: the APDU and its buffer, the selected applet's
 * register, the card manager state and the card configuration bytes. It also offers helpers that
 * throw ISO status words and that set OwnerPIN counters from packed values. getActive,
 * isInstalling and getSecureChannel all go through the register set by setCurrentApplet.
 */
package com.seltarix.javacard.system;

import android.util.Log;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.OwnerPIN;
import javacard.framework.SystemException;

public final class GSystem {
    public static short CONTEXT_APPLET_MASK = (short) 7;
    public static byte CONTEXT_PACKAGE_MASK = (byte) -8;
    public static final byte TRANSIENT_RESET = (byte) 1;
    public static final byte TRANSIENT_DESELECT = (byte) 2;
    public static final short JCRE_CONTEXT = (short) 0;
    public static final byte PERSISTENT = (byte) 0;
    public static final byte MEM_INSTALLED = (byte) -128;
    public static final byte ALLOCATED_TRANSIENT_RESET_DATA_SPACE_REQUIRED = (byte) 3;
    public static final byte ALLOCATED_MAX_TRANSIENT_SELECT_DATA_SPACE_REQUIRED = (byte) 4;
    public static final short TAG_00CF = (short) 207;
    public static final short TAG_BFOC = (short) -16628;
    public static final byte KILL_ON_NV_ERR = (byte) 16;
    public static final byte RAM_SCRAMBLE = (byte) 8;
    public static final short CARD_CONFIGURATION = (short) 1;
    public static final short CARD_CONFIG_EMV = (short) 3;
    public static final short APDU_SIZE = (short) 261;
    public static final byte BUFFER_FCI_LENGTH = (byte) 15;
    public static final byte CM_COMMAND_NUMBER = (byte) 16;
    public static final byte BIT_STATIC_JAVA = (byte) 32;
    public static final byte GP211_LEVEL0_ALLOWED = (byte) -128;
    public static final byte DISABLE_CIPHER = (byte) 1;
    public static final byte DISABLE_MAC8 = (byte) 2;
    public static final byte DISABLE_PK = (byte) 4;
    public static final byte DISABLE_G_INFO = (byte) 4;
    public static final byte GP_BFC = (byte) -128;
    public static final byte VALID_OP_PROPERTIES = (byte) 1;
    public static final short GP_FILE_CONFIGURATION = (short) 2;
    public static final byte GP211_LOAD_RETURN0 = (byte) 64;
    public static byte[] baDAP;
    public static final byte FREE_CODE_SPACE_REQUIRED = (byte) 0;
    public static final byte FREE_PERSISTENT_DATA_SPACE_REQUIRED = (byte) 1;
    public static final byte FREE_TRANSIENT_DATA_SPACE_REQUIRED = (byte) 2;
    public static APDU oAPDU = APDU.apdu;
    public static OwnerPIN globalPIN;
    public static byte[] filterVar;
    /**
     * Taken once when the class loads, and used by other classes as the command buffer.
     */
    public static byte[] buffer = oAPDU.getBuffer();
    public static RegistryMgr oRegistry;
    public static final byte LIMITED_KEYS = (byte) -128;
    public static final byte POST_ISSUANCE = (byte) 1;
    public static final byte MED_ACTIVED = (byte) 32;
    public static final byte DEBUG_EXCEPTION = (byte) 2;
    public static final byte TSC_AUTH = (byte) 64;

    /** The selected applet's register. */
    private static AppletReg oSelected;
    /** The card manager's life-cycle state, which OPSystem reports. */
    public static byte bCardManagerState = 1;
    /** Card configuration bytes, by the low byte of their tag; none is set by default. */
    private static final byte[] baConfig = new byte[256];

    public static AppletReg getSelected() {
        return oSelected;
    }

    public static byte getConfigCard(final short sTLV_tag) throws SystemException {
        // Only the tag's low byte picks the slot: 207 (0xCF) reads baConfig[0xCF], so tags with
        // the same low byte share a slot.
        return baConfig[sTLV_tag & 0xFF];
    }

    public static native void setConfigCard(final byte byLength, final byte byValue);

    public static native void checkLoadContext();

    /** Nothing to do here: the emulated card answers while it allocates. */
    public static void disableCardIsMuteOnAllocate() {
    }

    public static native void checkPreviousContextAccess(final Object oLimitedKey);

    public static native Register getByAID(final short tableID, final byte[] baReg, final short sOffset, final short sData);

    public static synchronized native AppletReg getAppletByAID(final AID targetAid);

    public static native short getMemoryAvailable(final byte[] baRet, final short sOffset, final short sIndex);

    public static AppletReg getActive() {
        return getSelected();
    }

    public static AppletReg isInstalling() throws CardRuntimeException {
        // The selected applet stands for the one being installed; if none is selected, status 6F00
        // is thrown.
        final AppletReg curInstalling = getActive();

        if (curInstalling == null) {
            CardRuntimeException.throwIt((short) 0x6F00);
        }
        return curInstalling;
    }

    public static boolean setCardManagerState(final byte state) {
        // Returns true only when the new state differs from the stored one.
        final boolean bChanged = bCardManagerState != state;
        bCardManagerState = state;
        return bChanged;
    }

    public static Session getSecureChannel() throws CardRuntimeException {
        // Reaches the secure channel through the selected entry's security domain.
        return getActive().getSDApplet();
    }

    /** Selects the applet: its AID becomes the one JCSystem.getAID and Register.getBuffer give. */
    public static void setCurrentApplet(final AppletReg oApplet) {
        oSelected = oApplet;
        AID.Aid = oApplet;
    }

    public static native void setJcreEntryPoint();

    /**
     * Logs and returns true for any argument.
     */
    public static boolean isJcreEntryPoint(final Object oLimitedKey) {
        Log.e("jcdebug","zanshi");
        return true;
    }

    /** sTryLimit packs (-n, n): n becomes the try limit and the tries left. */
    public static void ownerPinChangeTryLimit(final OwnerPIN oPin, final short sTryLimit) {
        // Keeps the low byte: a packed (-3, 3) becomes 3.
        oPin.changeTryLimit((byte) sTryLimit);
    }

    public static void ownerPinSetTryCount(final OwnerPIN oPin, final short sTryLimit) {
        // The same low-byte rule sets the number of tries left.
        oPin.setTryCount((byte) sTryLimit);
    }

    /**
     * Writes big-endian: 0x1234 becomes 12 34, and the offset after it is returned.
     */
    public static short setShort(final byte[] baBuffer, final short sOffset, final short sData) {
        baBuffer[sOffset] = (byte) (sData >> 8);
        baBuffer[(short) (sOffset + 1)] = (byte) sData;
        return (short) (sOffset + 2);
    }

    /**
     * Does nothing with the mode.
     */
    public static void setAllocationMode(final byte p_byMode) {

    }

    public static native void UnFreeObject(final Object obj);

    public static void throwISOExceptionConditionOfUse() {
        ISOException.throwIt(ISO7816.SW_CONDITIONS_NOT_SATISFIED);
    }

    public static void throwISOExceptionWrongData() {
        ISOException.throwIt(ISO7816.SW_WRONG_DATA);
    }

    public static void throwISOExceptionIncorrectP1P2() {
        ISOException.throwIt(ISO7816.SW_INCORRECT_P1P2);
    }

    public static void throwISOExceptionDataNotFound() {
        ISOException.throwIt((short) 0x6A88);
    }

    public static void throwISOExceptionCryptoNotVerified() {
        ISOException.throwIt((short) 0x6300);
    }

    public static void throwISOExceptionWrongLength() {
        ISOException.throwIt(ISO7816.SW_WRONG_LENGTH);
    }

    /** True when the command is a SELECT by name, whose AID was not found. */
    static boolean getAttempted() {
        return buffer[ISO7816.OFFSET_INS] == (byte) 0xA4 && buffer[ISO7816.OFFSET_P1] == 4;
    }

    public static native void setAPDUAccess(final boolean bLevel);

    public static native void setFireWall(short fireWall);
}
