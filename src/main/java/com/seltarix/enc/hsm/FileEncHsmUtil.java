/*
 * Static file encrypt/decrypt helpers. Each passes the key, padding and the input and output paths
 * to a FileHsm obtained from EncFactory.
 */
package com.seltarix.enc.hsm;

import com.seltarix.enc.hsm.enums.PaddingType;
import com.seltarix.enc.hsm.inte.FileHsm;
import com.seltarix.enc.hsm.util.EncFactory;

/**
 * @description: 文件加解密-HSM工具类
 **/
public class FileEncHsmUtil {

    /**
     * Returns nothing, so any outcome comes from the FileHsm call's side effects or its exception.
     */
    public static void encrypt(Object key, PaddingType fillMode, String inputFilePath, String outputFilePath) throws Exception {
        EncFactory.getInstance(FileHsm.class).encrypt(key, fillMode, inputFilePath, outputFilePath);
    }

    public static void decrypt(Object key, PaddingType fillMode, String inputFilePath, String outputFilePath) throws Exception {
        EncFactory.getInstance(FileHsm.class).decrypt(key, fillMode, inputFilePath, outputFilePath);
    }
}
