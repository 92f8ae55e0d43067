/*
 * Unchecked exception for runtime resource failures, carrying a short reason.
 */
package javacard.framework;

public class SystemException extends CardRuntimeException {
    public static final short NO_TRANSIENT_SPACE = 2;
    public static final short NO_RESOURCE = 5;

    public SystemException(short reason) {
        super(reason);
    }
}
