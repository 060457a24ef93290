/*
 * Defines the service contract; getInstance resolves its implementation through ServiceFactory,
 * and callers pass a batch of onboarding bill ids.
 */
package kd.hr.hom.business.domain.service.integrate;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职人员信息同步人事档案
 */
public interface IIntegrateService {

    static IIntegrateService getInstance() {
        return ServiceFactory.getService(IIntegrateService.class);
    }

    /**
     * 发起同步：入职单置为同步中，人员信息交给人事档案处理，结果异步回写
     */
    void syncHpfs(Long[] onbrdIds);
}
