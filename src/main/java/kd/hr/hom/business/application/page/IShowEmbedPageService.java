package kd.hr.hom.business.application.page;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 在页面容器中嵌入入职单的子页面
 */
public interface IShowEmbedPageService {

    /**
     * Resolves the shared ShowEmbedPageServiceImpl in application.impl.page. It has no fields, so
     * one instance serves every view.
     */
    static IShowEmbedPageService getInstance() {
        return ServiceFactory.getService(IShowEmbedPageService.class);
    }

    /**
     * 在 targetKey 容器中以 status 状态打开入职单 onbrdId 的 pageNumber 页面；
     * pageIdName 不为空时，子页面的页面id缓存在当前页面缓存的 pageIdName 下
     */
    void showEmbedPage(String pageNumber, String targetKey, String pageIdName, Long onbrdId, OperationStatus status,
            IFormView view);
}
