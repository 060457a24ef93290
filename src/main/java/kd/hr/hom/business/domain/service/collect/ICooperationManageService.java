/*
 * Declares the lookup of a collaboration record; getInstance obtains the registered implementation
 * from ServiceFactory, so callers never construct one themselves.
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职协作管理服务
 */
public interface ICooperationManageService {

    static ICooperationManageService getInstance() {
        return ServiceFactory.getService(ICooperationManageService.class);
    }

    /**
     * 协作记录（协作活动 hom_activeinfobody），含入职单和活动实例
     */
    DynamicObject queryCooperationById(String properties, Long id);
}
