package kd.hr.hom.business.domain.service.hcf;

import kd.bos.dataentity.entity.DynamicObject;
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
}
