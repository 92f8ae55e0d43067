/*
 * Keeps the registry entry for one installed applet or for the issuer security domain, with the
 * life-cycle state in sState, the privileges in sProperties, and a saved previous state packed
 * into the high byte of one of them. An entry made by the parent-register constructor starts as
 * ISD (-1). For such an entry, getState and setState read and write the card manager state in
 * OPSystem and GSystem instead of the field. setAsDefault moves property bit 4 between this entry
 * and the card manager, and records the holder in RegistryMgr.oaRegistry[3].
 */
package com.seltarix.javacard.system;

import javacard.framework.Applet;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.MultiSelectable;
import javacard.framework.Util;

import visa.openplatform.OPSystem;

public class AppletReg extends Register {

    public static final short INSTALL_OFFSET = 0;
    private static final byte APPLET_TYPE = 0x01;
    public Register oPackage;
    public Applet oApplet;
    public short sState;
    public short sProperties;
    public static final short ISD = (short) -1;

    public AppletReg(final byte[] baAID, final short sOffset) throws ISOException {
        super(baAID, sOffset);
    }

    public AppletReg(final byte[] baAID, final short sOffset, byte p_byType) throws ISOException {
        super(baAID, sOffset, p_byType);
    }

    public boolean isAllowed(final byte byProperties) {
        // True only when every bit of byProperties is set: with sProperties 0x9E, 0x06 gives true
        // and 0x01 gives false.
        return ((sProperties & byProperties) == byProperties);
    }

    public Session getSDApplet() {
        final Session oChannel = this.oSD.oChannel;
        // Points the returned session back at this entry's security domain before the caller uses
        // it.
        oChannel.oSD = this.oSD;
        return oChannel;
    }

    @Override
    public byte getProperties() {
        return (byte) sProperties;
    }

    @Override
    public short getState() {
        // The byte cast sign-extends the low byte, so a stored 0x80 reads as -128.
        return (short) ((sState == ISD) ? OPSystem.getCardManagerState() : (byte) sState);
    }

    public boolean setState(short state) {

        if (sState == ISD) {
            // For the ISD entry the result is whether the card manager state actually changed.
            return GSystem.setCardManagerState((byte) state);
        }
        // A state of 0 asks to go back to the state saved in the high byte of sProperties.
        if (state == 0) {
            state = (short) (sProperties >> 8);
        }

        final short sCurrentState = getState();

        if (sCurrentState != state) {

            // From 127 the only ways out are the state saved in sState's high byte, or ISD.
            if (sCurrentState == 127 && state != (sState >> 8) && state != ISD) return false;

            if (sCurrentState == ISD && state != (sProperties >> 8)) return false;

            // A transition that passes this test is applied; one that fails returns false and
            // changes nothing.
            if (((sCurrentState & 0x70) != 0) || (((state & 0xF0) != 0) || ((short) (state >> 1) == sCurrentState) || ((state == 127) || (state == ISD) || ((((state & 0xF0) == 0) && (state == (sCurrentState & 0x7F))))))) {

                // A transaction is opened only when none is open, so the saved and the new state
                // commit together and a caller's own transaction is left to the caller.
                final byte transactionDepth = JCSystem.getTransactionDepth();
                if (transactionDepth == 0) JCSystem.beginTransaction();

                // the previous state is kept in the high byte
                short tmp = (short) ((short) (sCurrentState << 8) & (short) 0xFF00);
                // The current state is saved to sProperties' high byte when the new state has bit
                // 0x80, otherwise to sState's high byte. A current state of -1 gives tmp 0xFF00
                // and is not saved there; for example, current 0x07 gives tmp 0x0700.
                if ((short) (state & 0x80) != 0) sProperties = (short) ((short) (sProperties & 0xFF) | tmp);
                else {
                    if (tmp != (short) 0xFF00) {
                        sState = (short) ((short) (sState & 0xFF) | tmp);
                    }
                }

                // The new state goes into the low byte, and the saved high byte is kept.
                sState = (short) ((short) (state & 0xFF) | (short) (sState & 0xFF00));
                if (transactionDepth == 0) JCSystem.commitTransaction();

            } else return false;
        }
        return true;
    }

    public short setAID(final byte[] pbaSrc, final short sOffset) {
        // The first source byte is the AID length, and the AID bytes follow it.
        final short limit = RegistryMgr.checkAIDLength((short) pbaSrc[sOffset]);
        if (RegistryMgr.existAID(sOffset)) GSystem.throwISOExceptionWrongData();
        final byte[] baAID = new byte[limit];
        setBuffer(baAID);
        // Util.arrayCopy returns the destination end, which here is the AID length.
        return Util.arrayCopy(pbaSrc, (short) (sOffset + 1), baAID, (short) 0, limit);
    }

    public void markMultiSelectable() {
        // Adds to the shared sbIDbMulti count only for applets that implement MultiSelectable.
        if (oApplet instanceof MultiSelectable) sbIDbMulti++;
    }

    @Override
    public byte getPackageID(final byte[] baPack, final short sOffset) {
        return oPackage.getBytes(baPack, sOffset);
    }

    /**
     * Builds the ISD entry: the state reads through to the card manager, and the properties start
     * at 158.
     */
    public AppletReg(final byte[] baPackage, final short sFireWallID, final Register oParent) {
        super(baPackage, sFireWallID);
        oPackage = (PackageRegLinked) oParent;
        sState = ISD;
        sProperties = (short) 158;
    }

    /**
     * The card manager only adds the bits and becomes the default. Another entry with sProp 4
     * takes the flag only when the card manager holds it and both low bits of sState are set, then
     * clears it from the card manager. With sProp 0, state 3 is left alone, a holder hands the
     * flag back to the card manager, and any other entry gets wrong data.
     */
    public void setAsDefault(final short sProp) throws ISOException {

        AppletReg cardManager = RegistryMgr.getCardManager();
        if (this == cardManager) {
            sProperties = (short) (sProp | sProperties);
            RegistryMgr.oaRegistry[3] = this;
            return;
        }

        if (sProp == 4) {
            if (!(RegistryMgr.oaRegistry[3] == cardManager && ((sState & 3) == 3))) {
                GSystem.throwISOExceptionConditionOfUse();
            }

            sProperties = (short) (sProp | sProperties);
            RegistryMgr.oaRegistry[3] = this;
            cardManager.sProperties &= (~4);
        }

        if (sProp == 0) {
            if (sState == 3) {
                return;
            }
            if ((sProperties & 4) != 0) {
                sProperties &= (~4);
                cardManager.setAsDefault((short) 4);
            } else {
                GSystem.throwISOExceptionWrongData();
            }
        }
    }

    @Override
    public void delete() throws ISOException {

        // The ISD entry can't be deleted; it gets status 6A88.
        if (sState == ISD) GSystem.throwISOExceptionDataNotFound();
        // The ID passed to the delete combines the low byte of the firewall ID with buffer[3], the
        // command's P2, as the high byte.
        PackageReg.delete((short) ((getFireWallID() & 0xFF) | Util.makeShort(GSystem.buffer[3], (byte) 0)), ((PackageRegLinked) oPackage).baPackage);
    }

    @Override
    public short getIdentity(byte[] baRet, short sOffset) {
        if (sState == ISD) {
            // Each of the five memory figures is appended in turn, and each call returns the next
            // offset.
            for (short sIndex = 0; sIndex < 5; sIndex++) sOffset = GSystem.getMemoryAvailable(baRet, sOffset, sIndex);
            return sOffset;
        }

        // Other applets answer with two bytes: the firewall ID and then 1.
        baRet[sOffset] = getFireWallID();
        baRet[(short) (sOffset + 1)] = 1;

        return (short) (sOffset + (short) 2);
    }

    public void isSDPersonalized() {
        // The ISD entry always passes. Other entries need bit 0x80 in sProperties, or get 6A88,
        // and state 15, or get conditions-not-satisfied.
        if (sState == ISD) return;
        if ((sProperties & 0x80) == 0) GSystem.throwISOExceptionDataNotFound();
        if ((byte) sState != 15) GSystem.throwISOExceptionConditionOfUse();
    }
}
