package cn.tass.exceptions;

/**
 * Stand-in for the HSM maker's SDK exception (cn.tass, not served by any registry): the error that
 * the stand-in CardIssue raises for a configuration, key or operation it cannot serve.
 */
public class TAException extends Exception {

    public TAException(String message) {
        super(message);
    }
}
