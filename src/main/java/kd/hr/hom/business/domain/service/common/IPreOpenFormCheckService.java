/*
 * Declares a handler check run before a form opens; getInstance fetches the implementation from
 * ServiceFactory.
 */
package kd.hr.hom.business.domain.service.common;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 打开页面前的校验
 */
public interface IPreOpenFormCheckService {

    static IPreOpenFormCheckService getInstance() {
        return ServiceFactory.getService(IPreOpenFormCheckService.class);
    }

    /**
     * 当前用户不是入职单该活动的处理人时取消打开，返回是否可以打开
     */
    boolean isHandlerCheck(PreOpenFormEventArgs e);
}
