/*
 * Secure channel steps keyed by logical channel: open from an APDU, verify external
 * authentication, unwrap commands, decrypt and verify keys, and close.
 */
package visa.openplatform;

import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;

public interface ProviderSecurityDomain {
    short openSecureChannel(APDU apdu) throws CardRuntimeException;

    void verifyExternalAuthenticate(byte logicalChannel, APDU apdu) throws CardRuntimeException;

    void closeSecureChannel(byte logicalChannel) throws CardRuntimeException;

    void unwrap(byte logicalChannel, APDU apdu) throws CardRuntimeException;

    boolean decryptVerifyKey(byte logicalChannel, APDU apdu, short offset) throws CardRuntimeException;
}
