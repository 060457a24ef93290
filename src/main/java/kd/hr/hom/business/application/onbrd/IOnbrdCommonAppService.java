/*
 * Declares shared onboarding checks: permission tests, with or without a tip, and locking at three
 * levels. The three levels are a page holding an onboarding bill, keyed by formKey; a modify lock
 * on the bill, keyed by entity number; and a lock on a candidate file record per operation. Each
 * tryRequire method has a release counterpart that takes the same keys, so a release must use
 * exactly the keys its acquire used, or the lock stays held.
 */
package kd.hr.hom.business.application.onbrd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职公共应用服务：权限、锁
 */
public interface IOnbrdCommonAppService {

    /**
     * ServiceFactory resolves this to application.impl.onbrd.OnbrdCommonAppServiceImpl, or to
     * OnbrdCommonAppService, and returns one shared instance.
     */
    static IOnbrdCommonAppService getInstance() {
        return ServiceFactory.getService(IOnbrdCommonAppService.class);
    }

    /**
     * 校验当前用户在应用 appId 下对表单 formId 的权限项
     */
    boolean checkPermission(String formId, String permItemId, String appId);

    /**
     * 校验当前用户对表单 formId 的权限项（不限应用）
     */
    boolean checkPermission(String formId, String permItemId);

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

    /**
     * 读取入职单
     */
    DynamicObject getOnBrdDyo(Long onbrdId, String properties);

    /**
     * 打开入职单的候选人信息页面
     */
    void openOnbrdCandidateInfoPage(IFormView view, DynamicObject onbrdBill);

    /**
     * 锁定入职单（修改）：已被锁定时返回 false，view 不为空时提示
     */
    boolean tryRequireLockWithOnbrdBill(long onbrdId, IFormView view, String entityNumber);

    /**
     * 释放入职单的修改锁
     */
    void releaseLockWithOnbrdBill(Long onbrdId, String entityNumber);

    /**
     * 入职单已入职时提示并返回 true
     */
    boolean isEnrolledWithTip(IFormView view, Long onbrdId);

    /**
     * 锁定候选人档案记录（opKey：modify、delete）：已被锁定时提示并返回 false
     */
    boolean tryRequireLockByHCF(IFormView view, Long dataId, String entityNumber, String opKey);

    /**
     * 释放候选人档案记录的锁
     */
    void releaseLockByHCF(Long dataId, String entityNumber, String opKey);
}
