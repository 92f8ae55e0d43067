/*
 * Unchecked exception for service errors; throwIt builds and throws one with the given reason.
 */
package javacard.framework.service;

import javacard.framework.CardRuntimeException;

public class ServiceException extends CardRuntimeException {

    public ServiceException(short reason) {
        super(reason);
    }

    public static void throwIt(short reason) {
        throw new ServiceException(reason);
    }
}
