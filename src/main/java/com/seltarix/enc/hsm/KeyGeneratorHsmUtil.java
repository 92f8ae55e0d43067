/*
 * Static key helpers covering derivation, symmetric key generation, and generation or export of
 * RSA and SM2 key pairs. Each method fetches a KeyGeneratorHsm from EncFactory and forwards its
 * arguments in order. It returns either one byte array or a list of them. No state links the
 * calls.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.KeyType;
import com.seltarix.enc.hsm.inte.KeyGeneratorHsm;
import com.seltarix.enc.hsm.util.EncFactory;

import java.util.List;

public class KeyGeneratorHsmUtil {

    /**
     * The source key and the wrapper key each travel with their own KeyType. The contents and
     * count of the returned list are set by the implementation.
     */
    public static List<byte[]> deriveKey(Object keySourceKey, KeyType sourceKeyType, byte[] derivationData, Object wrapperKey, KeyType wrapperKeyType) throws Exception {
        return EncFactory.getInstance(KeyGeneratorHsm.class).deriveKey(keySourceKey, sourceKeyType, derivationData, wrapperKey, wrapperKeyType);
    }


    public static byte[] symKeyGenerate(Algonrith algonrith) throws Exception {
        return EncFactory.getInstance(KeyGeneratorHsm.class).symKeyGenerate(algonrith);
    }

    /**
     * Argument order matches the implementation call: length and exponent first, then the wrapping
     * key, its KeyType and the private key bytes.
     */
    public static List<byte[]> exportRsaKeyPair(Integer keyLength, Integer exponent, Object wrappingKey, KeyType keyType, byte[] privateKey) throws Exception {
        return EncFactory.getInstance(KeyGeneratorHsm.class).exportRsaKeyPair(keyLength, exponent, wrappingKey, keyType, privateKey);
    }

    public static List<byte[]> generateRsaKeyPair(Integer keyLen, Integer exponent) throws Exception {
        return EncFactory.getInstance(KeyGeneratorHsm.class).generateRsaKeyPair(keyLen, exponent);
    }



    /**
     * Takes no arguments, so no curve or size choice can be passed through.
     */
    public static List<byte[]> generateSM2Keypair() throws Exception {
        return EncFactory.getInstance(KeyGeneratorHsm.class).generateSM2Keypair();
    }


    public static List<byte[]> exportSM2KeyPair(Object wrappingKey, KeyType keyType, byte[] privateKey) throws Exception {
        return EncFactory.getInstance(KeyGeneratorHsm.class).exportSM2KeyPair(wrappingKey, keyType, privateKey);
    }
}
