package kd.hr.hom.business.domain.service.common;

import java.util.List;
import java.util.Map;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 数据互斥锁
 */
public interface IHomDataMutexService {

    static IHomDataMutexService getInstance() {
        return ServiceFactory.getService(IHomDataMutexService.class);
    }

    void release(String dataId, String entityNumber, String operateKey);

    /**
     * 批量加锁，返回每个 id 是否加锁成功
     */
    Map<Long, Boolean> batchRequire(List<Long> ids, String entityNumber, String operateKey);

    void batchRelease(List<Long> ids, String entityNumber, String operateKey);
}
