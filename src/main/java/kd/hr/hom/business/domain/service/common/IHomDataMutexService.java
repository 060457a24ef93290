/*
 * Declares mutex locks keyed by data id, entity number and operation key, with single and batch
 * acquire and release plus page-bound locking; getInstance fetches the implementation from
 * ServiceFactory.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 数据互斥锁
 */
public interface IHomDataMutexService {

    static IHomDataMutexService getInstance() {
        return ServiceFactory.getService(IHomDataMutexService.class);
    }

    /**
     * Releases the lock on one data id for the given entity and operation key.
     */
    void release(String dataId, String entityNumber, String operateKey);

    /**
     * 批量加锁，返回每个 id 是否加锁成功
     */
    Map<Long, Boolean> batchRequire(List<Long> ids, String entityNumber, String operateKey);

    /**
     * Batch counterpart of release, for locks taken with batchRequire.
     */
    void batchRelease(List<Long> ids, String entityNumber, String operateKey);

    /**
     * 为页面加锁，并在锁缓存中记下持有锁的页面
     */
    boolean require(IFormView view, String dataId, String entityNumber, String operateKey);

    /**
     * 加锁前清理本页面遗留的锁：锁缓存记录本页面持有该锁时释放它
     */
    void cleanMutexLockCacheBeforeRequireLock(IFormView view, String dataId, String entityNumber, String operateKey);
}
