/*
 * Processes PUT KEY commands that add or replace a key set of the current security domain,
 * possibly spread over several commands. When no key set has a negative ID, P1 (new key set ID),
 * P2 (version) and the first data bytes are validated. A transaction is then opened unless
 * isSpeedPersoEnabled holds, and the target key set is found, renamed, or built and linked at the
 * head of sd.oKeyRoot; sFlag then records the version with bit 15 set. The target set parses the
 * data through setValue. For a selected applet other than the card manager, the applet's state,
 * oSD link or sKeyDAPID may then change.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.TransactionException;

/**
 * The PUT KEY method.
 */
public class PutKey extends GINS {

    public static final short VISA_KEYSET = -1;
    public static final short MASK_UPDATE_VERSION = (short) 0x8000;
    /**
     * The INS code.
     */
    public static final short CODE = (short) 0x1D8;

    /**
     * Default constructor.
     */
    public PutKey() {
        sINS = CODE;
    }

    /**
     * Executes the PutKey method.
     */
    public short process(byte[] buffer, short wOffset) {

        byte bKeyID;
        byte bNewKeyID;
        KeySet newKey = null;
        boolean bAppletKeySet = false;
        OPApplet sd = getSD();
        AppletReg selected = GSystem.getSelected();
        KeySet oKeySet = sd.oKeyRoot;

        /**
         * Retrieve the key set currently being updated, if any.
         **/
        KeySet currentKeySet = getCurrentKeySet(oKeySet);

        /**
         * There is no key set being updated, validate current command param.
         **/
        if (currentKeySet == null) {
            bNewKeyID = buffer[2];
            byte bVersion = buffer[3];

            // A NullPointerException inside these checks, such as oKeySet.getElement on an empty
            // key list, ends validation without an error, while the ISOExceptions pass through.
            try {
                if (bNewKeyID == -1) {
                    GSystem.throwISOExceptionIncorrectP1P2();
                }
                // Data starting with 0x73 while an applet other than the card manager is selected
                // passes only with P1 0, P2 1, property bit 0x40, an existing key list and fixed
                // bytes at 6, 7, 136 and 137, where byte 137 may be 3 or 1.
                if (selected != RegistryMgr.getCardManager()
                        && buffer[5] == (byte) 0x73) {
                    if (bNewKeyID != 0 || bVersion != 1) {
                        GSystem.throwISOExceptionIncorrectP1P2();
                    }
                    if ((selected.getProperties() & 0x40) != 0x40) {
                        ISOException.throwIt((short) 0x6a81);
                    }
                    if (buffer[5] == (byte) 0x73 && oKeySet == null) {
                        GSystem.throwISOExceptionConditionOfUse();
                    }
                    if (buffer[6] != (byte) 0xa1 || buffer[7] != (byte) 0x80
                            || buffer[136] != (byte) 0xa0
                            || buffer[137] != 3 && buffer[137] != 1) {
                        GSystem.throwISOExceptionWrongData();
                    }
                } else {
                    byte bLocalVersion = (byte) (bVersion & 0x7F);
                    // P2 keeps only its low seven bits as the version, which must be 1 to 3. P1
                    // with bit 7 set is refused unless P2 also has bit 7 set.
                    if ((bNewKeyID < 0 && bVersion > 0) || bLocalVersion == 0
                            || bLocalVersion > 3 || bNewKeyID == -1) {
                        GSystem.throwISOExceptionIncorrectP1P2();
                    }
                    // A byte never exceeds 0x7F, so with config bit 2 set the first data byte only
                    // has to be at least 1; otherwise it must lie from 1 to 0x6F.
                    if ((GSystem.getConfigCard((short) -128) & 2) == 2) {
                        if (buffer[5] > (byte) 0x7F || buffer[5] < 1) {
                            GSystem.throwISOExceptionWrongData();
                        }
                    } else if (buffer[5] > (byte) 0x6F || buffer[5] < 1) {
                        GSystem.throwISOExceptionWrongData();
                    }

                    if ((bNewKeyID != 0 || bVersion != 1) && buffer[6] == -95) {
                        GSystem.throwISOExceptionIncorrectP1P2();
                    }
                    if (buffer[5] != 0x73 && buffer[6] == -95) {
                        GSystem.throwISOExceptionWrongData();
                    }
                    if ((GSystem.getConfigCard((short) -128) & 2) == 0) {
                        if ((byte) (bNewKeyID & 0x7F) > 0x6F) {
                            GSystem.throwISOExceptionDataNotFound();
                        }
                    }
                    // A nonzero ID selects an existing key set to replace; ID 0 leaves
                    // currentKeySet null so that a set can be created below.
                    bKeyID = (byte) (bNewKeyID & 0x7F);
                    if (bKeyID != 0) {
                        currentKeySet = oKeySet.getElement(bKeyID);
                        if (currentKeySet == null) {
                            GSystem.throwISOExceptionDataNotFound();
                        }
                    }
                }
                // With P2 bit 7 set and P1 0, Lc must be 0x43 = 67: one version byte plus three
                // 22-byte key blocks. Their length bytes, each 0x10, therefore sit at offsets 7,
                // 29 and 51.
                if (bVersion < 0 && bNewKeyID == 0) {
                    if (buffer[4] != (byte) 0x43 || buffer[7] != 0x10
                            || buffer[29] != 0x10 || buffer[51] != 0x10) {
                        GSystem.throwISOExceptionWrongData();
                    }
                }
                // A key set that already holds the new version may only be addressed through a P1
                // equal to that version.
                if (oKeySet.getElement(buffer[5]) != null) {
                    if (buffer[5] != bNewKeyID) {
                        GSystem.throwISOExceptionWrongData();
                    }
                } else if (((bNewKeyID & 0x7F) == 0 && (bVersion & 0xFF) != 129)
                        && (byte) oKeySet.sID == -1) {
                    GSystem.throwISOExceptionIncorrectP1P2();
                }
            } catch (NullPointerException e) {
            }

            if (!isSpeedPersoEnabled()) {
                JCSystem.beginTransaction();
                GSystem.disableCardIsMuteOnAllocate();
            }

            // From here on the version drops bit 7; for example, P2 0x81 becomes 1.
            bVersion = (byte) (bVersion & 0x7F);
            if (currentKeySet == null) {
                if (oKeySet == null) {
                    if (selected != RegistryMgr.getCardManager()) {
                        bAppletKeySet = true;
                    }
                } else {
                    KeySet tmp = oKeySet;
                    while (tmp.oNext != null) {
                        tmp = tmp.oNext;
                    }
                    KeySet lastKeySet = tmp;

                    // When the last key set's ID has low byte 0xFF, the head key set's low byte
                    // takes the new version, and that head set becomes the target instead of a new
                    // set.
                    if ((short) (lastKeySet.sID & 0xFF) == 0xFF) {
                        oKeySet.sID = (short) ((oKeySet.sID
                                & ~0xFF) + buffer[5]);
                        currentKeySet = oKeySet;
                    }
                }
            }
            if (currentKeySet == null) {
                // Only ID 0 may create a set; the new set goes to the head of sd.oKeyRoot.
                if ((bNewKeyID & 0x7F) != 0) {
                    GSystem.throwISOExceptionIncorrectP1P2();
                }
                newKey = sd.keySetBuilder();
                newKey.oNext = oKeySet;
                sd.oKeyRoot = newKey;
                currentKeySet = newKey;
                checkKEKCreate();
            } else {
                checkKEKUpdate(currentKeySet);
            }
            // Mark the key set as being updated
            sd.oSDContext.sFlag = (short) (bVersion | MASK_UPDATE_VERSION);
        } else if (!isSpeedPersoEnabled()) {
            // A set with a negative ID is still being updated, so this command continues it
            // without revalidating P1 and P2.
            JCSystem.beginTransaction();
        }

        try {
            // setValue takes and returns absolute buffer offsets, while wOffset counts from the
            // data field, hence the +5 and -5 around the call.
            wOffset = (short) (currentKeySet.setValue(buffer, (short) (wOffset + 5),
                    sd.oSDContext) - 5);
        } catch (TransactionException e) {
            // 27268 is 0x6A84; this same status replaces every TransactionException in this
            // method.
            ISOException.throwIt((short) 27268);
        }
        if (selected != RegistryMgr.getCardManager()) {
            if (selected.isAllowed((byte) 64)) {
                // A first data byte of 0x73 for an applet in a state below 15 calls
                // buildDAPSignature with the firewall set to 0, records key ID 0x7301 and moves
                // the applet to state 15.
                if (buffer[5] == (byte) 0x73) {
                    if (selected.getState() < 15) {
                        try {
                            GSystem.setFireWall((short) 0);
                            OPApplet.buildDAPSignature(buffer[5]);
                            sd.sKeyDAPID = (short) 0x7301;
                            selected.setState((short) 15);
                        } catch (TransactionException e) {
                            ISOException.throwIt((short) 27268);
                        }

                    }
                } else if (bAppletKeySet) {
                    // A key set created when the key list was empty points the selected applet's
                    // oSD at its own applet instance.
                    try {
                        selected.oSD = (OPApplet) selected.oApplet;
                    } catch (TransactionException e) {
                        ISOException.throwIt((short) 27268);
                    }
                }
            } else if (bAppletKeySet) {
                try {
                    // Without permission 64, creating that first key set also moves the applet to
                    // state 15.
                    selected.setState((short) 15);
                    selected.oSD = (OPApplet) selected.oApplet;
                } catch (TransactionException e) {
                    ISOException.throwIt((short) 27268);
                }
            }
        }
        return wOffset;
    }

    /**
     * Returns the first key set whose ID is negative, or null if
     * there is none.
     */
    public static KeySet getCurrentKeySet(KeySet keySet) {

        // Walks oNext from the given head; at the end tmp is null, so null means no set has a
        // negative ID, and that includes an empty list.
        KeySet tmp = keySet;

        while (tmp != null) {
            if (tmp.sID < 0) {
                return tmp;
            }
            tmp = tmp.oNext;
        }

        return tmp;
    }

    public static boolean isSpeedPersoEnabled() throws ISOException {
        // 0xffffffd8 is the byte 0xD8 after sign extension, so this is true only when the INS byte
        // differs from 0xD8 and config bit 2 at index 0 is clear. When it is true, process opens
        // no transaction.
        return GSystem.buffer[1] != 0xffffffd8
                && (GSystem.getConfigCard((short) 0) & 2) != 2;
    }

    /**
     * Empty hooks; process calls them after a new key set is linked in and before an existing one
     * is updated.
     */
    public void checkKEKCreate() {}

    public void checkKEKUpdate(KeySet currentKeySet) {}
}
