/*
 * Keeps the card registry as four slots in oaRegistry (card manager, applets, packages, default).
 * Each slot heads a chain of Register entries linked through oNext. Entries are appended at the
 * tail and unlinked by walking from the head, and deleting the default entry passes that slot's
 * role back through the card manager. AID lookups first check the length byte, then delegate to
 * GSystem.getByAID.
 */
package com.seltarix.javacard.system;

import javacard.framework.Applet;
import javacard.framework.ISOException;

public class RegistryMgr {
    public static final short CARD_MANAGER_INDEX = 0;
    public static final short APPLET_INDEX = 1;
    public static final short PACKAGE_INDEX = 2;
    public static final short DEFAULT_INDEX = 3;
    public static final short REGISTER_FIELD_NB = 4;

    /**
     * Indexed by the *_INDEX constants; every method here reads it without a null check.
     */
    public static Register[] oaRegistry;

    public native static boolean existAID(short sIdx);

    public static AppletReg getFirstApplet() {
        return (AppletReg)oaRegistry[APPLET_INDEX];
    }

    public static AppletReg getCardManager() {
        return (AppletReg)oaRegistry[CARD_MANAGER_INDEX]; 
    }

    public void addRegister(Register oRegister, short sRegisterIdx) {
        Register oPrev = oaRegistry[sRegisterIdx];
        if (oPrev == null) {
            oaRegistry[sRegisterIdx] = oRegister;
            return;
        }
        // Walks to the tail, so entries keep their insertion order.
        while (oPrev.oNext != null) {
            oPrev = oPrev.oNext;
        }
        oPrev.oNext = oRegister;
    }

    public void deleteRegister(Register oRegister, short sRegisterIdx) {
        byte result = Register.isSysPackage(oRegister);
        if (result == 1) {
            GSystem.throwISOExceptionConditionOfUse();
        }
        Register oPrevious = oaRegistry[sRegisterIdx];
        if (oPrevious != oRegister) {
            // oRegister must be in the chain, because the walk stops only when it finds it.
            while (oPrevious.oNext != oRegister) {
                oPrevious = oPrevious.oNext;
            }
            oPrevious.setNext(oRegister.oNext);
        } else {
            oaRegistry[sRegisterIdx] = oRegister.oNext;
        }
        // Deleting the default entry calls setAsDefault(4) on the card manager before the entry's
        // own delete runs.
        if (oRegister == oaRegistry[DEFAULT_INDEX]) {
            getCardManager().setAsDefault((short)4);
        }
        oRegister.delete();
    }

    public static Register getRegister(byte[] buffer, short offset, short sRegisterIdx) {
        short sLen = checkAIDLength(buffer[offset]);
        return GSystem.getByAID(sRegisterIdx, buffer, (short)(offset+1), sLen);
    }

    public AppletReg buildAppletRegister(byte[] buffer, short offset) {
        GSystem.setJcreEntryPoint();
        return new AppletReg(buffer, offset);
    }

    public PackageRegLinked buildPackageReg(byte[] buffer, short offset) {
        return new PackageRegLinked(buffer, offset);
    }

    public void addApplet(AppletReg oApplet) {
        addRegister((Register)oApplet, APPLET_INDEX);
    }

    public void recordApplet(AppletReg oAppletReg, Applet oApplet) {
        oAppletReg.oApplet = oApplet;
        addApplet(oAppletReg);
    }

    /**
     * AID lengths from 5 to 16 bytes pass; for example, 4 or 17 raise wrong data.
     */
    public static short checkAIDLength(short sLength) throws ISOException {
        if (sLength > 16 || sLength < 5) {
            GSystem.throwISOExceptionWrongData();
        }
        return sLength;
    }

    /**
     * sLength is the offset of the AID length byte in GSystem.buffer. A missing entry raises
     * sReasonCode, or returns null when sReasonCode is 0.
     */
    public static Register getRegister(short sLength, short sRegisterIdx, short sReasonCode) {
        byte[] buffer = GSystem.buffer;
        short localLength = checkAIDLength(buffer[sLength]);
        Register oRegister = GSystem.getByAID(sRegisterIdx, buffer, (short)(sLength+1), localLength);
        if (oRegister == null) {
            if (sReasonCode != 0) {
                ISOException.throwIt(sReasonCode);
            }
        }
        return oRegister;
    }
}
