package javacard.framework;

import com.seltarix.icm.hcelib.util.Contents;
import com.seltarix.javacard.system.GSystem;

/**
 * The one emulated APDU. setBuffer loads a command; handlers leave their response as a slice of
 * the same buffer (commandApdu from responseOff, responseLen bytes) and the status word in SW.
 */
public final class APDU {
    public static final APDU apdu = new APDU();
    public static short SW = ISO7816.SW_NO_ERROR;

    public byte[] commandApdu = new byte[GSystem.APDU_SIZE];
    public short responseOff;
    public short responseLen;
    private short commandLength;
    private byte state;

    private APDU() {
    }

    /** Loads a command APDU and clears the response; the status word starts at 9000. */
    public void setBuffer(byte[] command) {
        java.util.Arrays.fill(commandApdu, (byte) 0);
        commandLength = (short) Math.min(command.length, commandApdu.length);
        System.arraycopy(command, 0, commandApdu, 0, commandLength);
        responseOff = 0;
        responseLen = 0;
        state = 0;
        SW = ISO7816.SW_NO_ERROR;
    }

    public byte[] getBuffer() {
        return commandApdu;
    }

    /** The command data is already at offset 5: returns Lc, or 0 for a command without data. */
    public short setIncomingAndReceive() {
        state = 2;
        return commandLength > 5 ? (short) (commandApdu[ISO7816.OFFSET_LC] & 0xFF) : 0;
    }

    public byte getCurrentState() {
        return state;
    }

    /** Contactless (bit 7 set), as for host card emulation. */
    public static byte getProtocol() {
        return (byte) 0x80;
    }

    public void setsendbytesLen(short offset, short length) {
        responseOff = offset;
        responseLen = length;
    }

    public short setOutgoing() {
        state = 3;
        return (short) (commandApdu[ISO7816.OFFSET_LC] & 0xFF);
    }

    public void setOutgoingLength(short length) {
        state = 4;
        responseLen = length;
    }

    /** Sets the response slice; the response leaves with the status word by setOutgoingAndSend(). */
    public void setOutgoingAndSend(short offset, short length) {
        setsendbytesLen(offset, length);
    }

    public void sendBytesLong(byte[] outData, short offset, short length) {
        System.arraycopy(outData, offset, commandApdu, 0, length);
        setsendbytesLen((short) 0, length);
    }

    /** Sends the response slice and SW through the HostApduService handling the command, if any. */
    public void setOutgoingAndSend() {
        state = 6;
        if (Contents.hos != null) {
            byte[] response = new byte[responseLen + 2];
            System.arraycopy(commandApdu, responseOff, response, 0, responseLen);
            Util.setShort(response, responseLen, SW);
            Contents.hos.sendResponseApdu(response);
        }
    }
}
