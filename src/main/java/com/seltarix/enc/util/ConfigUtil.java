/*
 * Looks up hex key material by key index from encKey.properties, loading the file once and keeping
 * it for the process's lifetime.
 */
package com.seltarix.enc.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 密钥配置: 密钥索引号 -> 十六进制密钥 (RSA 为 "公钥指数,私钥指数,模数")，读自 encKey.properties
 */
public class ConfigUtil {

    private static Properties properties;

    public static synchronized String getProperties(String keyIndex) throws Exception {
        // The synchronized method makes concurrent first calls load the file only once.
        if (properties == null) {
            Properties p = new Properties();
            try (InputStream in = ConfigUtil.class.getResourceAsStream("encKey.properties")) {
                p.load(in);
            }
            // The field is assigned only after a successful load, so a failed load leaves it null
            // and the next call tries again.
            properties = p;
        }
        String value = properties.getProperty(keyIndex);
        // An unknown index throws instead of returning null, so callers never get an absent key
        // silently.
        if (value == null) {
            throw new Exception("key index " + keyIndex + " not configured!");
        }
        return value;
    }
}
