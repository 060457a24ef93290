package kd.hr.hom.business.domain.service.impl.hcf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;

public class HcfDataDomainServiceImpl implements IHcfDataDomainService {

    @Override
    public DynamicObject[] queryHcfAttachedData(String entityName, String properties, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).query(properties, filters);
    }
}
