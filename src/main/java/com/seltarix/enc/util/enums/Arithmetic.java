package com.seltarix.enc.util.enums;

/**
 * 对称加密算法, name() 即 JCA 算法名
 */
public enum Arithmetic {
    DES, DESede, AES
}
