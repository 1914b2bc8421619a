package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

/**
 * Host platform stand-in: a page's cache, kept in memory.
 */
public class PageCache implements IPageCache {

    private final Map<String, String> values = new HashMap<>();

    /**
     * Ignores pageId, so each instance has its own map; the platform shares one cache per page.
     */
    public PageCache(String pageId) {
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }
}
