/*
 * Declares activity-level operations on onboarding bills: looking up the activity overview,
 * testing for an approval flow, and consenting in bulk to in-progress tasks of one activity across
 * several bills.
 */
package kd.hr.hom.business.domain.service.activity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.enums.ActivityNumberEnum;

/**
 * 入职活动领域服务
 */
public interface IActivityDomainService {

    /**
     * ServiceFactory maps this to domain.service.impl.activity.ActivityDomainServiceImpl, or to
     * ActivityDomainService without Impl.
     */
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

    /**
     * 同意入职单该活动处理中的协作任务
     */
    void batchConsentTask(List<Long> onbrdIds, ActivityNumberEnum activity);
}
