/*
 * Looks up the fully qualified class name that implements an interface, keyed by the interface's
 * simple name, in encHsm.properties next to this class.
 */
package com.seltarix.enc.hsm.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 接口实现类配置：同包 encHsm.properties 中，接口简单类名 = 实现类全名
 */
public class Config {

    private static final Properties properties = new Properties();

    /**
     * The static table is filled only when an instance is constructed, so getProperties answers
     * null for every key until some Config has been created.
     */
    public Config() {
        try (InputStream in = Config.class.getResourceAsStream("encHsm.properties")) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param key 接口简单类名
     * @return 实现类全名
     */
    public static String getProperties(String key) {
        return properties.getProperty(key);
    }
}
