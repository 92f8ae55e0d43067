package com.seltarix.enc.util.enums;

/**
 * 填充方式, name() 即 JCA 填充名
 */
public enum Padding {
    NoPadding, PKCS5Padding
}
