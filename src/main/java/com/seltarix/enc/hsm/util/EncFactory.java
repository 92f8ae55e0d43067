/*
 * Returns one cached object per interface. The interface's simple name is looked up through
 * Config.getProperties to get an implementation class name, and that class is loaded and
 * instantiated reflectively on the first request only.
 */
package com.seltarix.enc.hsm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: EncFactory
 */
public class EncFactory {

    private static final Map<String, Object> cache = new HashMap<String, Object>();

    private static final Config config = new Config();

    /**
     * 获取服务接口
     *
     * @param c 服务接口类型
     * @return 服务接口
     * @throws Exception 抛出错误
     */
    public static <T> T getInstance(Class<T> c) throws Exception {
        if (!c.isInterface()) {
            throw new Exception("param c must be a interface!");
        }
        String key = c.getName();
        String keyName = c.getSimpleName();
        // The cache is keyed by the fully qualified name, but the configuration is read by simple
        // name.
        if (!cache.containsKey(key)) {
            // 实现类名按接口简单类名从配置中读取
            cache.put(key, Class.forName(Config.getProperties(keyName)).newInstance());
        }
        return (T) cache.get(key);
    }
}
