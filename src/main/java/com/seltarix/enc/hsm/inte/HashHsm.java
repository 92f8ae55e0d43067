/*
 * Contract for hashing data with a named algorithm, and for an SM3 hash that also takes a user ID
 * and a public key.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.HashType;

/**
 * Hash接口
 */
public interface HashHsm {

    byte[] genHash(HashType type, byte[] data) throws Exception;

    byte[] genSM3Hash(byte[] userId, byte[] pubickey, byte[] data) throws Exception;
}
