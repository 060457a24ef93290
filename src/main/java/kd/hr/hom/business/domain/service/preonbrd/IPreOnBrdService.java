/*
 * Defines the contract for reading pre-onboarding application bills; getInstance looks up the
 * implementation through ServiceFactory.
 */
package kd.hr.hom.business.domain.service.preonbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职申请单领域服务
 */
public interface IPreOnBrdService {

    static IPreOnBrdService getInstance() {
        return ServiceFactory.getService(IPreOnBrdService.class);
    }

    /**
     * 按 id 查询一张入职申请单，不存在时返回 null
     */
    DynamicObject queryOne(String properties, long id);
}
