/*
 * A DES key that loads itself from a put-key data block, links to other keys through oNext, and
 * keeps a use counter that stops at 0x7FFF. setValue checks the type and length bytes, sets the
 * key, copies three trailing bytes into the APDU buffer, and returns the offset past the block.
 */
package com.seltarix.javacard.system;

import com.seltarix.javacardx.crypto.GDESKey;

import javacard.framework.APDU;
import javacard.framework.ISOException;

public class CoreDES extends GDESKey implements CoreKey {
    public short sAlgo;
    public CoreKey oNext;
    public short sCounter;

    public CoreDES(short keyLength) {
        super(keyLength, (byte) 3);
        sCounter = 0;
    }

    @Override
    public short setValue(byte[] baValue, short sOffset, Session oSecChannel) throws ISOException {
        final short sAlgoID;
        byte tmp;

        if (!PutKey.isSpeedPersoEnabled()) {
            tmp = baValue[sOffset];
            // Outside speed personalisation, only type bytes -128 to -126 are accepted. The byte
            // is set to -127 for decryptVerifyKey, and a -128 is put back after it.
            if ((tmp > -126) || (tmp < -128)) {
                ISOException.throwIt((short) -27516);
            } else baValue[sOffset] = -127;
            if (!oSecChannel.decryptVerifyKey((byte) 1, GSystem.oAPDU, sOffset)) {
                ISOException.throwIt((short) 27010);
            }
            if (tmp == -128) baValue[sOffset] = tmp;
        }
        sAlgoID = baValue[sOffset];
        if (sAlgoID != -128) {
            GSystem.throwISOExceptionWrongData();
        }
        sAlgo = sAlgoID;
        // The length byte must equal the key size in bytes; a 128-bit key gives 16.
        short sLength = (short) (getSize() >> 3);
        final short sKeyLength = (short) baValue[(short) (sOffset + 1)];

        if (sLength != sKeyLength) {
            GSystem.throwISOExceptionWrongData();
        }
        setKey(baValue,(short) (sOffset + 2));
        sOffset += sKeyLength;
        // The three bytes after the key and one more byte are appended at the APDU offset held in
        // baValue[4], which then grows by 3.
        OPApplet.copyAPDUToAPDU((short) (sOffset + 2 + 1), (short) baValue[4], (short) 3, APDU.apdu);
        baValue[4] += 3;
        sCounter = 0;
        // Skips the type, length, key, one byte and the three copied bytes: offset + length + 6.
        return (short) (sOffset + 6);
    }

    public short getCounter() {
        // A counter at 0x7FFF is refused with conditions-not-satisfied, and incCounter stops
        // there.
        if (sCounter == (short) 0x7FFF) GSystem.throwISOExceptionConditionOfUse();
        return sCounter;
    }

    public void incCounter() {
        if (sCounter != 0x7FFF) sCounter++;
    }

    @Override
    public CoreKey getNext() {
        return oNext;
    }

    @Override
    public void setNext(final CoreKey oCoreKey) {
        oNext = oCoreKey;
    }
}
