/*
 * Builds empty key objects for a requested Java Card key type and bit length, choosing among the
 * DES, AES and RSA key classes of the crypto factory package. Each family is first checked with
 * FactoryCrypto.cryptoControl, which is passed a family selector, the length and the type. A
 * refused combination or an unsupported type falls through to CryptoException.throwIt with reason
 * 3. For DES and AES, keyEncryption picks the Cipher variant of the key class.
 */
package javacard.security;

import com.seltarix.javacardx.crypto.FactoryCrypto;
import com.seltarix.javacardx.crypto.GAESKey;
import com.seltarix.javacardx.crypto.GAESKeyCipher;
import com.seltarix.javacardx.crypto.GDESKey;
import com.seltarix.javacardx.crypto.GDESKeyCipher;
import com.seltarix.javacardx.crypto.GRSAModExpKey;
import com.seltarix.javacardx.crypto.GRSAPrivateCrtKey;

public class KeyBuilder {
    public static final byte TYPE_DES_TRANSIENT_RESET = 1;
    public static final byte TYPE_DES_TRANSIENT_DESELECT = 2;
    public static final byte TYPE_DES = 3;
    public static final byte TYPE_RSA_PUBLIC = 4;
    public static final byte TYPE_RSA_PRIVATE = 5;
    public static final byte TYPE_RSA_CRT_PRIVATE = 6;
    public static final byte TYPE_DSA_PUBLIC = 7;
    public static final byte TYPE_DSA_PRIVATE = 8;
    public static final byte TYPE_EC_F2M_PUBLIC = 9;
    public static final byte TYPE_EC_F2M_PRIVATE = 10;
    public static final byte TYPE_EC_FP_PUBLIC = 11;
    public static final byte TYPE_EC_FP_PRIVATE = 12;
    public static final byte TYPE_AES_TRANSIENT_RESET = 13;
    public static final byte TYPE_AES_TRANSIENT_DESELECT = 14;
    public static final byte TYPE_AES = 15;
    public static final short LENGTH_DES = 64;
    public static final short LENGTH_DES3_2KEY = 128;
    public static final short LENGTH_DES3_3KEY = 192;
    public static final short LENGTH_DSA_512 = 512;
    public static final short LENGTH_DSA_768 = 768;
    public static final short LENGTH_DSA_1024 = 1024;
    public static final short LENGTH_EC_FP_112 = 112;
    public static final short LENGTH_EC_F2M_113 = 113;
    public static final short LENGTH_EC_FP_128 = 128;
    public static final short LENGTH_EC_FP_160 = 160;
    public static final short LENGTH_EC_F2M_163 = 163;
    public static final short LENGTH_EC_F2M_193 = 193;
    public static final short LENGTH_EC_FP_192 = 192;
    public static final short LENGTH_EC_F2M_131 = 131;
    public static final short LENGTH_RSA_512 = 512;
    public static final short LENGTH_RSA_736 = 736;
    public static final short LENGTH_RSA_768 = 768;
    public static final short LENGTH_RSA_896 = 896;
    public static final short LENGTH_RSA_1024 = 1024;
    public static final short LENGTH_RSA_1280 = 1280;
    public static final short LENGTH_RSA_1536 = 1536;
    public static final short LENGTH_RSA_1984 = 1984;
    public static final short LENGTH_RSA_2048 = 2048;
    public static final short LENGTH_AES_128 = 128;
    public static final short LENGTH_AES_192 = 192;
    public static final short LENGTH_AES_256 = 256;


    private KeyBuilder() {
    }

    public static Key buildKey(byte keyType, short keyLength, boolean keyEncryption) throws CryptoException {
        GRSAPrivateCrtKey GPrivkeyCrt;

        // Only DES, RSA and AES key types are supported
        if ((keyType >= TYPE_DES_TRANSIENT_RESET && keyType < TYPE_DSA_PUBLIC) ||
                (keyType >= TYPE_AES_TRANSIENT_RESET && keyType <= TYPE_AES)) {
            // Within the accepted ranges, types 1 to 3 are DES, 13 to 15 are AES, and the
            // remaining types 4 to 6 are RSA. Types 7 to 12 and anything outside 1 to 15 go
            // straight to the throw.
            if (keyType < (byte) 4) {
                // DES is checked under selector 2. If cryptoControl refuses, no other branch is
                // tried and the call ends in the throw below.
                if (FactoryCrypto.cryptoControl((byte) 2, keyLength, (short) keyType)) {
                    return keyEncryption ? new GDESKeyCipher(keyLength, keyType)
                            : new GDESKey(keyLength, keyType);
                }
            } else if (keyType >= TYPE_AES_TRANSIENT_RESET && keyType <= TYPE_AES) {
                // Example: buildKey(TYPE_AES, LENGTH_AES_128, true) returns a GAESKeyCipher when
                // cryptoControl accepts length 128 under selector 8.
                if (FactoryCrypto.cryptoControl((byte) 8, keyLength, (short) keyType)) {
                    return keyEncryption ? new GAESKeyCipher(keyLength, keyType)
                            : new GAESKey(keyLength, keyType);
                }
            } else {
                if (FactoryCrypto.cryptoControl((byte) 3, keyLength, (short) keyType)) {
                    // Type 6, TYPE_RSA_CRT_PRIVATE, needs the CRT key class, which takes only the
                    // length. Types 4 and 5 share GRSAModExpKey, which records the type.
                    if (keyType == (byte) 6) {
                        GPrivkeyCrt = new GRSAPrivateCrtKey(keyLength);
                        return GPrivkeyCrt;
                    }

                    return new GRSAModExpKey(keyLength, keyType);
                }
            }
        }
        // Reached for every unsupported type and every refused check; the return after it only
        // satisfies the compiler.
        CryptoException.throwIt((short) 3);
        return null;
    }

}
