/*
 * Loads one activity body record from hom_activeinfobody by id, reading only the properties named
 * in the comma-separated list, through a single helper that all instances share.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;

public class CooperationManageServiceImpl implements ICooperationManageService {

    /**
     * The helper is created once per class load and is bound to hom_activeinfobody.
     */
    private static final HRBaseServiceHelper ACTIVITY_BODY_HELPER = new HRBaseServiceHelper("hom_activeinfobody");

    @Override
    public DynamicObject queryCooperationById(String properties, Long id) {
        return ACTIVITY_BODY_HELPER.queryOne(properties, new QFilter("id", "=", id));
    }
}
