package kd.hr.hom.business.domain.service.impl.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mutex.DataMutex;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

public class HomDataMutexServiceImpl implements IHomDataMutexService {

    @Override
    public void release(String dataId, String entityNumber, String operateKey) {
        DataMutex.create().release(entityNumber, dataId, operateKey);
    }

    @Override
    public Map<Long, Boolean> batchRequire(List<Long> ids, String entityNumber, String operateKey) {
        Map<Long, Boolean> result = new LinkedHashMap<>(ids.size());
        DataMutex dataMutex = DataMutex.create();
        for (Long id : ids) {
            result.put(id, dataMutex.require(entityNumber, String.valueOf(id), operateKey));
        }
        return result;
    }

    @Override
    public void batchRelease(List<Long> ids, String entityNumber, String operateKey) {
        ids.forEach(id -> release(String.valueOf(id), entityNumber, operateKey));
    }
}
