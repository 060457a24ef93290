// Stand-in for the low-code platform: the page cache of one page id, shared by all who name it.
package kd.bos.mvc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<>();

    private final Map<String, String> values;

    public PageCache(String pageId) {
        values = PAGES.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>());
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void saveChanges() {
    }
}
