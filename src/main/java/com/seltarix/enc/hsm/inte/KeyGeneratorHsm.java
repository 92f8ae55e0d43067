/*
 * Contract for producing keys: deriving keys from an origin key and a factor, generating a
 * symmetric key for a given Algonrith, and generating or exporting RSA and SM2 key pairs. Results
 * made of several parts come back as a list of byte arrays. The export variants also take a
 * protecting password key together with its KeyType and a derivation factor.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.Algonrith;
import com.seltarix.enc.hsm.enums.KeyType;

import java.util.List;

/**
 * 密钥生成接口
 */
public interface KeyGeneratorHsm {

    List<byte[]> deriveKey(Object originKey, KeyType originKeyType, byte[] derivationFactor,
            Object password, KeyType pwdtype) throws Exception;

    byte[] symKeyGenerate(Algonrith algonrith) throws Exception;

    List<byte[]> exportRsaKeyPair(Integer modul, Integer exponent, Object password, KeyType pwdtype,
            byte[] derivationFactor) throws Exception;

    List<byte[]> generateRsaKeyPair(Integer modul, Integer exponent) throws Exception;

    List<byte[]> generateSM2Keypair() throws Exception;

    List<byte[]> exportSM2KeyPair(Object password, KeyType pwdtype, byte[] derivationFactor) throws Exception;
}
