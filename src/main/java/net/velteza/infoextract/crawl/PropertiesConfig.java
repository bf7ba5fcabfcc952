/*
 * Loads crawl.properties once into a static map and serves lookups from it through a lazily
 * created singleton. getInstance is synchronized, so only one instance, and one load, can occur.
 */
package net.velteza.infoextract.crawl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Properties配置文件类
 */
public class PropertiesConfig {
    private Logger logger=Logger.getLogger(PropertiesConfig.class);

    private static final Map<String, String> CONFIG = new HashMap<String, String>();
    private static PropertiesConfig config = null;

    private PropertiesConfig() {
        try (InputStream in = PropertiesConfig.class.
                    getResourceAsStream("crawl.properties")) {
            Properties p = new Properties();
            p.load(in);
            Set keys = p.keySet();
            for (Iterator its = keys.iterator(); its.hasNext();) {
                String key = (String) its.next();
                String value = p.getProperty(key);
                CONFIG.put(key, value);
            }
           

        } catch (Exception e) {
            logger.error("配置加载失败！",e);
        }
    }

    /**
     * 获取PropertiesConfig实例
     *
     * @return PropertiesConfig实例
     */
    public static synchronized PropertiesConfig getInstance() {
        if (config == null) {
            config = new PropertiesConfig();
        }
        return config;
    }

    /**
     * 获取所有配置信息
     *
     * @return 配置信息
     */
    public Map<String, String> getAllConfig() {
        // Returns the live shared map rather than a copy.
        return CONFIG;
    }

    /**
     * 根据关键字获取配置信息
     *
     * @param key
     * @return 配置信息
     */
    public String getConfig(String key) {
        // Yields null for a key not in the file.
        return CONFIG.get(key);
    }
    
}
