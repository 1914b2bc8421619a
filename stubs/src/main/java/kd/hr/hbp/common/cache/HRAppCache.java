package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host platform stand-in: the app caches, one map per app key, kept in memory.
 */
public class HRAppCache {

    private static final Map<String, HRAppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public static HRAppCache get(String appKey) {
        return CACHES.computeIfAbsent(appKey, key -> new HRAppCache());
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
