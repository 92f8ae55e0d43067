package javacard.framework;

/**
 * A status word thrown by a command handler; it also becomes {@link APDU#SW}, which the handlers
 * and their callers read.
 */
public class ISOException extends CardRuntimeException {

    public ISOException(short sw) {
        super(sw);
        APDU.SW = sw;
    }

    @Override
    public void setReason(short sw) {
        super.setReason(sw);
        APDU.SW = sw;
    }

    public static void throwIt(short sw) throws ISOException {
        throw new ISOException(sw);
    }
}
