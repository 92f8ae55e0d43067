package com.seltarix.enc.util.enums;

/**
 * 哈希算法, name() 用于 MessageDigest 及 name()+"withRSA" 签名
 */
public enum Hash {
    MD5, SHA1, SHA224, SHA256, SHA384, SHA512
}
