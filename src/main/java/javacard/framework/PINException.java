/*
 * Unchecked exception for PIN errors; OwnerPIN throws it with reason 1.
 */
package javacard.framework;

public class PINException extends CardRuntimeException {

    public PINException(short reason) {
        super(reason);
    }

    public static void throwIt(short reason) {
        throw new PINException(reason);
    }
}
