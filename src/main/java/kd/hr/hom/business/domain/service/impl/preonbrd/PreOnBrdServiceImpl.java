/*
 * Loads one pre-onboarding application bill by primary key through the common repository, reading
 * only the requested properties.
 */
package kd.hr.hom.business.domain.service.impl.preonbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;

public class PreOnBrdServiceImpl implements IPreOnBrdService {

    private static final String PRE_ONBRD_BILL = "hom_preonbrdbasebill";

    @Override
    public DynamicObject queryOne(String properties, long id) {
        return HomCommonRepository.queryDynamicObjectByPk(PRE_ONBRD_BILL, properties, id);
    }
}
