/*
 * Handles a command APDU for a Java Card service by reading its state and buffer. fail, succeed
 * and succeedWithStatusWord first call setProcessed, which switches states below 3 to outgoing,
 * and then write the status word into buffer bytes 2 and 3. getOutputLength and getStatusWord read
 * the buffer back only in states 3 to 6. The three process methods return false, so by default no
 * command counts as handled.
 */
package javacard.framework.service;

import javacard.framework.APDU;
import javacard.framework.Util;

public class BasicService implements Service {
    /**
     * Accepts states 3 to 6 inclusive; any other value, including a negative one, throws
     * ServiceException with reason 5.
     */
    private void isOutputState(byte currentState) throws ServiceException {
        if (currentState < 3 || currentState > 6) {
            ServiceException.throwIt((short) 5);
        }
    }

    public BasicService() {
    }

    public native boolean selectingApplet();

    public native byte getCLA(APDU apdu);

    public native byte getINS(APDU apdu);

    public native byte getP1(APDU apdu) throws ServiceException;

    public native byte getP2(APDU apdu) throws ServiceException;

    /**
     * State 0 reads the incoming data now and returns how many bytes arrived. State 2 means the
     * data is already in, so the count comes from header byte 4 read unsigned (0 to 255). Any
     * other state throws reason 4.
     */
    public short receiveInData(APDU apdu) throws ServiceException {
        short currentState = (short) apdu.getCurrentState();
        if (currentState == 0) {
            return apdu.setIncomingAndReceive();
        } else if (currentState == 2) {
            byte[] buffer = apdu.getBuffer();
            return (short) (buffer[4] & 255);
        } else {
            ServiceException.throwIt((short) 4);
            // Only satisfies the compiler, which cannot see that throwIt throws.
            return 0;
        }
    }

    public boolean processCommand(APDU apdu) {
        return false;
    }

    public boolean processDataIn(APDU apdu) {
        return false;
    }

    public boolean processDataOut(APDU apdu) {
        return false;
    }

    public void setProcessed(APDU apdu) throws ServiceException {
        byte internalState = apdu.getCurrentState();
        if (internalState < 0) {
            ServiceException.throwIt((short) 5);
        }

        if (internalState < 3) {
            apdu.setOutgoing();
        }

    }

    public boolean isProcessed(APDU apdu) {
        // Masking makes negative states count as processed: state -1 becomes 255, which is at
        // least 3.
        return (apdu.getCurrentState() & 255) >= 3;
    }

    public void setOutputLength(APDU apdu, short length) throws ServiceException {
        byte[] buffer = apdu.getBuffer();
        // The length is cast to a byte, and getOutputLength reads it back unsigned, so 200
        // round-trips as 200.
        buffer[4] = (byte) length;
    }

    public short getOutputLength(APDU apdu) throws ServiceException {
        isOutputState(apdu.getCurrentState());
        byte[] buffer = apdu.getBuffer();
        return (short) (buffer[4] & 255);
    }

    public void setStatusWord(APDU apdu, short sw) {
        byte[] buffer = apdu.getBuffer();
        Util.setShort(buffer, (short) 2, sw);
    }

    public short getStatusWord(APDU apdu) throws ServiceException {
        isOutputState(apdu.getCurrentState());
        byte[] buffer = apdu.getBuffer();
        return Util.getShort(buffer, (short) 2);
    }

    public boolean fail(APDU apdu, short sw) throws ServiceException {
        this.setProcessed(apdu);
        byte[] buffer = apdu.getBuffer();
        // Zeroing byte 4 makes getOutputLength report no outgoing data for a failed command.
        buffer[4] = 0;
        this.setStatusWord(apdu, sw);
        return true;
    }

    public boolean succeed(APDU apdu) throws ServiceException {
        this.setProcessed(apdu);
        // 0x9000
        this.setStatusWord(apdu, (short) -28672);
        return true;
    }

    public boolean succeedWithStatusWord(APDU apdu, short statusWord) throws ServiceException {
        this.setProcessed(apdu);
        this.setStatusWord(apdu, statusWord);
        return true;
    }
}
