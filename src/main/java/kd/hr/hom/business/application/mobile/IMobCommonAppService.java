/*
 * Declares candidate mobile-side services keyed by an onboarding bill id: opening pages that carry
 * onbrdid, reading the check-in location, confirming check-in, and supplying display items such as
 * the header logo and configured tip text.
 */
package kd.hr.hom.business.application.mobile;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 候选人移动端公共应用服务
 */
public interface IMobCommonAppService {

    /**
     * ServiceFactory resolves this to
     * kd.hr.hom.business.application.impl.mobile.MobCommonAppServiceImpl, or to
     * MobCommonAppService without Impl, and returns the same cached instance each time.
     */
    static IMobCommonAppService getInstance() {
        return ServiceFactory.getService(IMobCommonAppService.class);
    }

    /**
     * 顶部栏 logo：入职单所属 HR 业务单元配置的 logo 文件名或地址，未配置时返回 null
     */
    String getNavigationBarLogo(Long onbrdId);

    /**
     * 打开移动端页面，带入职单id（onbrdid）
     */
    void showPageWithOnbrdId(IFormView view, Long onbrdId, String formId);

    /**
     * 在当前页面中打开移动端页面（无返回），带入职单id（onbrdid）和其他参数
     */
    void showPageNoBackWithOnbrdId(IFormView view, Long onbrdId, String formId, Map<String, Object> params);

    /**
     * 入职单的报到地点（含 address），没有时返回 null
     */
    DynamicObject getOnbrdtCity(Long onbrdId);

    /**
     * 候选人确认报到：入职单报到状态改为已报到，报到方式为 checkinType
     */
    void doCheckinConfirm(IFormView view, Long onbrdId, String checkinType);

    /**
     * HRCS 中配置的提示文本（hrcs_tipconfig），提示显示在控件 ctrlKey 处；没有配置时为空串
     */
    String getTipByHRCS(IFormView view, long configId, String ctrlKey);
}
