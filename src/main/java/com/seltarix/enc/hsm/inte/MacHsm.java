/*
 * Contract for two MAC computations over a message, each taking a key object and an initial
 * vector.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.KeyType;

/**
 * MAC计算接口
 */
public interface MacHsm {

    byte[] unionPayPOS(Object key, byte[] input, byte[] vector) throws Exception;

    byte[] ansiX99(Object key, KeyType keyType, byte[] message, byte[] vector) throws Exception;
}
