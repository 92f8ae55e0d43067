/*
 * Cipher modes whose codes match each ordinal, from ECB 0 to OFB 3.
 */
package com.seltarix.enc.hsm.enums;

/**
 * @description:加密算法模式
 **/
public enum AlgonrithMode {
    /**
     * ECB模式
     */
    ECB(0),
    /**
     * CBC模式
     */
    CBC(1),
    /**
     * CFB模式
     */
    CFB(2),
    /**
     * OFB模式
     */
    OFB(3);

    public Integer value;

    private AlgonrithMode(int code) {
        value = code;
    }
}
