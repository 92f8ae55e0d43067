/*
 * Hash algorithm codes that skip 4 and jump to 20, so value differs from ordinal.
 */
package com.seltarix.enc.hsm.enums;

/**
 * @description: hash算法类型
 **/
public enum HashType {

    SHA_1(1),
    MD5(2),
    ISO_10118_2(3),

    SHA_224(5),
    SHA_256(6),
    SHA_384(7),
    SHA_512(8),

    SM3_256(20);

    public Integer value;

    private HashType(int code) {
        value = code;
    }
}
