/*
 * Base of the ciphers. getInstance asks FactoryCrypto for the one matching an algorithm byte, init
 * binds a key and mode, then update and doFinal process buffer ranges.
 */
package javacardx.crypto;

import com.seltarix.javacardx.crypto.FactoryCrypto;

import javacard.security.CryptoException;
import javacard.security.Key;

public abstract class Cipher {
    /**
     * Mode values passed to init. GAESKeyCipher calls doFinal on whatever cipher it is given, so
     * the caller's init decides its mode.
     */
    public static final byte MODE_DECRYPT = 1;
    public static final byte MODE_ENCRYPT = 2;

    public static final Cipher getInstance(byte algorithm, boolean externalAccess) throws CryptoException {
        return FactoryCrypto.getInstanceCipher(algorithm, externalAccess);
    }

    protected Cipher() {
    }

    public abstract void init(Key theKey, byte theMode) throws CryptoException;

    public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) throws CryptoException;

    public abstract byte getAlgorithm();

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException;

    public abstract short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) throws CryptoException;
}
