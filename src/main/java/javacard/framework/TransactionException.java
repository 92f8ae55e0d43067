/*
 * Unchecked exception for transaction errors, holding a short reason.
 */
package javacard.framework;

public class TransactionException extends CardRuntimeException {

    public TransactionException(short reason) {
        super(reason);
    }
}
