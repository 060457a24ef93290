/*
 * Declares filling a form's responsible field from personnel file data, with the implementation
 * obtained through ServiceFactory.
 */
package kd.hr.hom.business.application.hpfs;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 人事档案集成服务
 */
public interface IPersonFileIntegrateService {

    static IPersonFileIntegrateService getInstance() {
        return ServiceFactory.getService(IPersonFileIntegrateService.class);
    }

    /**
     * 按入职单的行政组织，把人事档案中负责该组织的入职管理员填入页面的 responsible 字段
     */
    void getResponsible(IFormView view);
}
