/*
 * Secure channel operations: process a security command, wrap and unwrap a buffer range, encrypt
 * and decrypt data, reset the session and report the security level.
 */
package org.globalplatform;

import javacard.framework.APDU;
import javacard.framework.ISOException;

public interface SecureChannel {
    short processSecurity(APDU apdu) throws ISOException;

    short wrap(byte[] baBuffer, short sOffset, short sLength) throws ArrayIndexOutOfBoundsException, ISOException;

    short unwrap(byte[] baBuffer, short sOffset, short sLength) throws ISOException;

    short decryptData(byte[] baBuffer, short sOffset, short sLength);

    short encryptData(byte[] baBuffer, short sOffset, short sLength);

    void resetSecurity();

    byte getSecurityLevel();
}
