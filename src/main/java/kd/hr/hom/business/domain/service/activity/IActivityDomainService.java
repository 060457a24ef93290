package kd.hr.hom.business.domain.service.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职活动领域服务
 */
public interface IActivityDomainService {

    static IActivityDomainService getInstance() {
        return ServiceFactory.getService(IActivityDomainService.class);
    }

    /**
     * 入职单的活动概览（hom_activityoverview），没有时返回 null
     */
    DynamicObject findActivityInfo(String properties, QFilter filter);

    /**
     * 入职单是否有审批流程（已为该单据启动入职单流程）
     */
    boolean isHasAuditFlow(DynamicObject onbrdBill);
}
