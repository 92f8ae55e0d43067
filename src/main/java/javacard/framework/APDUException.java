/*
 * Unchecked exception for APDU handling errors, holding a short reason.
 */
package javacard.framework;

public class APDUException extends CardRuntimeException {

    public APDUException(short reason) {
        super(reason);
    }
}
