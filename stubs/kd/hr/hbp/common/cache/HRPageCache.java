// Stand-in for the low-code platform's HR page cache: objects kept in a view's page cache as JSON.
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class HRPageCache {
    private final IPageCache pageCache;

    public HRPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public void put(String key, Object value) {
        pageCache.put(key, value == null ? null : JSON.toJSONString(value));
    }

    public <T> T get(String key, Class<T> type) {
        String value = pageCache.get(key);
        return value == null ? null : JSON.parseObject(value, type);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
