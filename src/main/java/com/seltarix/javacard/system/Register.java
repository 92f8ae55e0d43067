package com.seltarix.javacard.system;

import javacard.framework.AID;

/**
 * Abstract class that implements the computation of the "Get Status"
 * information common to sub-class.
 */
public abstract class Register extends AID {

    static final short DEFAULT_CRYPTO_FEATURE = (short) 0x00FF;

    Register(byte[] buffer, short offset) {
        super(buffer, (short) (offset + 1), buffer[offset]);
    }

    Register(byte[] buffer, short offset, byte length) {
        super(buffer, (short) (offset + 1), length);
    }

    /**
     * Writes the "Get Status" information of this entry into the
     * response buffer.
     * <p>
     * @param response  The buffer to store answer parameters
     * @param offset    The offset in buffer to store parameters
     * @param scope     The scope flags
     * @return Offset updated
     */
    public short getStatus(byte[] response, short offset, byte scope) {
        boolean bit1 = false;
        if ((response[3] & 0x2) == (byte) 0x2) {
            bit1 = true;
        }

        if (isSysPackage(this) == 1) {
            return offset;
        }
        if (bit1) {
            response[offset] = (byte) 0xE3;
            offset += 2;
            response[offset] = (byte) 0x4F;
            offset++;
        }
        short savedOffset = offset;
        offset = (short) (offset
                + (response[offset] = getBytes(response, (short) (offset + 1))) + 1);
        if (bit1) {
            response[offset++] = (byte) 0x9F;
            response[offset++] = (byte) 0x70;
            response[offset++] = (byte) 1;
        }
        response[offset] = (byte) getState();
        offset++;
        if (!bit1) {
            response[offset++] = getProperties();
        } else if ((byte) (response[2] & 0x00C0) != 0) {
            response[offset++] = (byte) 0xc5;
            response[offset++] = (byte) 1;
            response[offset++] = getProperties();
        }
        if (bit1 && (byte) (response[2] & 0x0040) != 0 && (byte) (scope & 0x04) != 0) {
            response[offset++] = (byte) 0xc4;
            response[offset] = getPackageID(response, (short) (offset + 1));
            offset += ((short) (((short) response[offset]) + 1));
        }
        if (response[3] < 0) {
            short varOffsetThree = (short) (offset + 1);
            short identity = getIdentity(response, varOffsetThree);
            response[offset] = (byte) (identity - varOffsetThree);
            return identity;
        }
        if (bit1) {
            // Length of the E3 template
            response[(short) (savedOffset - 2)] = (byte) (offset - savedOffset + 1);
        }
        return offset;
    }

    public abstract short getIdentity(byte[] response, short offset);

    public native byte getFireWallID();

    public native void setBuffer(byte[] object);

    public byte[] getBuffer() {
        return Aid.getAid();
    }

    public static native byte isSysPackage(Register entry);

    public final native void setNext(Register newNext);

    public Register oNext;
    public OPApplet oSD;
    public short sbIDbMulti;

    abstract public void delete();

    /**
     * Retrieve method.
     */
    public short getState() {
        return 1;
    }

    /**
     * Retrieve method.
     */
    public byte getProperties() {
        return 0;
    }

    /**
     * Retrieve method.
     */
    public byte getPackageID(byte[] response, short offset) {
        return (byte) 0;
    }
}
