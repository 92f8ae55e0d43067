/*
 * A static factory. cryptoControl decides whether a kind of key or object may have a given bit
 * length and type, and the getInstance methods choose a Signature or Cipher class by algorithm
 * code, throwing NO_SUCH_ALGORITHM for any code they do not list. The private constructor keeps it
 * from being instantiated.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.Signature;
import javacardx.crypto.Cipher;

/**
 * Says which algorithms and key lengths the runtime supports, and builds the signatures and
 * ciphers.
 */
public final class FactoryCrypto {
    public static final byte RSA_KEY_PAIR = 1;
    public static final byte DES_KEY = 2;
    public static final byte RSA_KEY = 3;
    public static final byte RANDOM_DATA = 4;
    public static final byte RSA_PARAMETER = 7;
    public static final byte AES_KEY = 8;

    private FactoryCrypto() {
    }

    public static boolean cryptoControl(byte kind, short length, short type) {
        switch (kind) {
            case RSA_KEY_PAIR:
            case RSA_KEY:
                // RSA lengths run from 512 to 2048 bits in steps of 32: 1024 passes, but 1000
                // fails because 1000 % 32 is 8.
                return length >= 512 && length <= 2048 && length % 32 == 0;
            case DES_KEY:
                // 64, 128 and 192 bits are the 8, 16 and 24-byte keys that desEngine handles, and
                // the type must be between 1 and 3.
                return (length == 64 || length == 128 || length == 192) && type >= 1 && type <= 3;
            case RANDOM_DATA:
                return length == 1 || length == 2;
            case RSA_PARAMETER:
                return length > 0 && length <= 256;
            case AES_KEY:
                // AES keys must be 128, 192 or 256 bits, with a type between 13 and 15.
                return (length == 128 || length == 192 || length == 256) && type >= 13 && type <= 15;
            default:
                return false;
        }
    }

    public static Signature getInstanceSignature(byte algorithm, boolean externalAccess) throws CryptoException {
        // The DES codes are tested before the switch, so codes 1 to 8, 19 and 20 all go to
        // SignatureDES.
        if ((algorithm >= 1 && algorithm <= 8) || algorithm == 19 || algorithm == 20) {
            return new SignatureDES(algorithm, externalAccess);
        }
        switch (algorithm) {
            case 9:
                return new SignatureRSA9796(algorithm, externalAccess);
            case 10:
            case 11:
                return new SignatureRSA(algorithm, externalAccess);
            case 18:
                return new SignatureAES(algorithm, externalAccess);
            default:
                // throwIt always throws, so this return is never reached.
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return null;
        }
    }

    /** 1-4: DES CBC, 5-8: DES ECB, 13: AES CBC, 14: AES ECB. */
    public static Cipher getInstanceCipher(byte algorithm, boolean externalAccess) throws CryptoException {
        // Codes 9 to 12 and any code above 14 match no test and end at NO_SUCH_ALGORITHM, while
        // code 6, for example, gives a CipherECB.
        if (algorithm >= 1 && algorithm <= 4) {
            return new CipherCBC(algorithm, externalAccess);
        }
        if (algorithm >= 5 && algorithm <= 8) {
            return new CipherECB(algorithm, externalAccess);
        }
        if (algorithm == 13) {
            return new CipherAESCBC(algorithm, externalAccess);
        }
        if (algorithm == 14) {
            return new CipherAESECB(algorithm, externalAccess);
        }
        CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        return null;
    }
}
