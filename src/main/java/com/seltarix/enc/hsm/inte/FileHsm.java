/*
 * Contract for encrypting or decrypting a source file path into a destination file path, with a
 * key object and a padding choice.
 */
package com.seltarix.enc.hsm.inte;

import com.seltarix.enc.hsm.enums.PaddingType;

/**
 * 文件加解密接口
 */
public interface FileHsm {

    void encrypt(Object key, PaddingType paddingType, String src, String dest) throws Exception;

    void decrypt(Object key, PaddingType paddingType, String src, String dest) throws Exception;
}
