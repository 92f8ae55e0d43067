/*
 * An RSA public key that loads from a block laid out as tag 0xA1, modulus length, modulus, one
 * skipped byte, exponent length, exponent. It returns the offset past the exponent: for A1 80 with
 * a 128-byte modulus, then a byte, then 03 01 00 01, that is offset + 134. A runtime exception
 * other than ISOException becomes wrong data.
 */
package com.seltarix.javacard.system;

import com.seltarix.javacardx.crypto.GRSAModExpKey;

import javacard.framework.ISOException;

public class CoreRSAPublic extends GRSAModExpKey implements CoreKey {

    public CoreKey oNext;

    public CoreRSAPublic(short keyLength) {
        super(keyLength, (byte) 4);
    }

    @Override
    public CoreKey getNext() {
        return oNext;
    }

    @Override
    public void setNext(final CoreKey oCoreKey) {
        oNext = oCoreKey;
    }

    @Override
    public short setValue(final byte[] baValue, short sOffset, final Session oSecChannel) throws ISOException {

        try {
            short sLength;


            if (baValue[sOffset] != (byte) 0xA1) ISOException.throwIt((short) -27516);


            sOffset++;

            sLength = (short) (baValue[sOffset] & 0xFF);
            sOffset++;

            setModulus(baValue, sOffset, sLength);

            sOffset += sLength;


            sOffset++;

            sLength = (short) (baValue[sOffset] & 0xFF);
            sOffset++;

            setExponent(baValue, sOffset, sLength);

            sOffset += sLength;

            return sOffset;
        } catch (ISOException e) {
            throw e;
        } catch (RuntimeException e) {
            GSystem.throwISOExceptionWrongData();

            return 0;
        }
    }
}
