/*
 * Declares candidate-file data access: filtered queries on attached entities, candidate saves, and
 * each candidate's current rows of a multi-row entity; getInstance fetches the implementation from
 * ServiceFactory.
 */
package kd.hr.hom.business.domain.service.hcf;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 候选人档案（hcf）数据领域服务
 */
public interface IHcfDataDomainService {

    static IHcfDataDomainService getInstance() {
        return ServiceFactory.getService(IHcfDataDomainService.class);
    }

    /**
     * 查询候选人档案实体（如 hcf_canbankcard、hcf_educertificate）的数据
     */
    DynamicObject[] queryHcfAttachedData(String entityName, String properties, QFilter[] filters);

    /**
     * 保存候选人（hcf_candidate）
     */
    void saveCandidate(DynamicObject[] candidates);

    /**
     * 各候选人在多行实体上的当前记录，按候选人 id；没有记录的候选人为空集合
     */
    Map<Long, DynamicObjectCollection> queryMultiRowEntity(Set<Long> candidateIds, String entityName, String properties);
}
