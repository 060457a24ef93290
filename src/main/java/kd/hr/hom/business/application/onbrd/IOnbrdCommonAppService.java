package kd.hr.hom.business.application.onbrd;

import java.util.List;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职公共应用服务：权限、锁
 */
public interface IOnbrdCommonAppService {

    static IOnbrdCommonAppService getInstance() {
        return ServiceFactory.getService(IOnbrdCommonAppService.class);
    }

    /**
     * 校验权限，无权限时提示
     */
    boolean checkPermissionAndShowTips(String formId, String permItemId, IFormView view);

    /**
     * 提示被锁定的入职单
     */
    void showMutexMsgWithOnbrdBill(IFormView view, List<Long> lockedIds, String operateName);

    /**
     * 页面（formKey）锁定入职单：本页面已持有锁时直接成功；被其他页面锁定时提示并返回 false
     */
    boolean tryRequireLockWithOnbrdCheck(Long onbrdId, IFormView view, String formKey);

    /**
     * 释放页面（formKey）对入职单的锁
     */
    void releaseLockWithOnbrdCheck(Long onbrdId, String formKey);
}
