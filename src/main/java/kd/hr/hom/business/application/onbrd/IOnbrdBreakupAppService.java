/*
 * Declares two operations: checking which onboarding bills may be terminated, and applying the
 * termination details. The second operation also receives the OnbrdBreakupEdit form plugin.
 */
package kd.hr.hom.business.application.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.formplugin.web.personmange.OnbrdBreakupEdit;
import kd.sdk.hr.common.entity.ValidResult;

/**
 * 入职终止应用服务
 */
public interface IOnbrdBreakupAppService {

    /**
     * ServiceFactory maps this to application.impl.onbrd.OnbrdBreakupAppServiceImpl, or to
     * OnbrdBreakupAppService without Impl, and caches the single instance.
     */
    static IOnbrdBreakupAppService getInstance() {
        return ServiceFactory.getService(IOnbrdBreakupAppService.class);
    }

    /**
     * 校验所选入职单能否终止，返回不能终止（ERROR）或需提醒（WARNING）的单据
     */
    Map<Long, ValidResult> validateBreakupData(List<Object> onbrdIds, DynamicObject breakupInfo);

    /**
     * 终止入职：记录终止类型、原因、说明及终止日期
     */
    void doSomethingsWithBreakup(List<Object> onbrdIds, DynamicObject breakupType, DynamicObject breakupReason,
            String breakupRemarks, OnbrdBreakupEdit editPlugin);
}
