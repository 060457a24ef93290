/*
 * Wraps the platform data mutex for onboarding pages. A static map, shared by all instances in the
 * process, remembers which page took each lock: require records the page on success and release
 * removes the record. That lets cleanMutexLockCacheBeforeRequireLock free a lock left behind by
 * the same page before it asks again. The batch calls lock and unlock several ids under one entity
 * and operation.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.mutex.DataMutex;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

public class HomDataMutexServiceImpl implements IHomDataMutexService {

    /** 锁缓存：锁（实体/数据/操作）到持有它的页面 id */
    private static final Map<String, String> LOCK_PAGES = new ConcurrentHashMap<>();

    @Override
    public void release(String dataId, String entityNumber, String operateKey) {
        // The platform lock is released first and then the cache entry, whether or not this page
        // held it.
        DataMutex.create().release(entityNumber, dataId, operateKey);
        LOCK_PAGES.remove(lockKey(dataId, entityNumber, operateKey));
    }

    @Override
    public boolean require(IFormView view, String dataId, String entityNumber, String operateKey) {
        boolean locked = DataMutex.create().require(entityNumber, dataId, operateKey);
        if (locked) {
            // Recorded only when the lock was granted, so a failed require never overwrites
            // another page's entry.
            LOCK_PAGES.put(lockKey(dataId, entityNumber, operateKey), view.getPageId());
        }
        return locked;
    }

    @Override
    public void cleanMutexLockCacheBeforeRequireLock(IFormView view, String dataId, String entityNumber, String operateKey) {
        // Releases only when the cached page id equals this page's id; a lock held by another
        // page, or one not in the cache, is left alone.
        if (view.getPageId().equals(LOCK_PAGES.get(lockKey(dataId, entityNumber, operateKey)))) {
            release(dataId, entityNumber, operateKey);
        }
    }

    private static String lockKey(String dataId, String entityNumber, String operateKey) {
        // For example, entity E, data 7 and operation save give E/7/save.
        return entityNumber + "/" + dataId + "/" + operateKey;
    }

    @Override
    public Map<Long, Boolean> batchRequire(List<Long> ids, String entityNumber, String operateKey) {
        Map<Long, Boolean> result = new LinkedHashMap<>(ids.size());
        DataMutex dataMutex = DataMutex.create();
        for (Long id : ids) {
            // Batch locks are not recorded in the page cache. The result keeps input order, a
            // false value marks an id whose lock was not granted, and duplicate ids collapse to
            // one key.
            result.put(id, dataMutex.require(entityNumber, String.valueOf(id), operateKey));
        }
        return result;
    }

    @Override
    public void batchRelease(List<Long> ids, String entityNumber, String operateKey) {
        // Each id goes through release, which also clears any cached page entry for it.
        ids.forEach(id -> release(String.valueOf(id), entityNumber, operateKey));
    }
}
