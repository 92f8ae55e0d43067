/*
 * Types of symmetric key, each carrying its numeric code in value; DEK, code 0, is the only type.
 */
package com.seltarix.enc.hsm.enums;

/**
 * @description: 密钥类型
 **/
public enum KeyType {
    /**
     * 数据加密密钥
     */
    DEK(0);

    public Integer value;

    private KeyType(int code) {
        value = code;
    }
}
