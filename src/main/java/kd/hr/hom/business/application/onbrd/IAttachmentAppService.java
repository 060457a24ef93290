/*
 * Declares how candidate file attachments are displayed in a form panel and how unsaved ones are
 * stored under a file record.
 */
package kd.hr.hom.business.application.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 候选人档案附件的应用服务
 */
public interface IAttachmentAppService {

    /**
     * Resolves through ServiceFactory to application.impl.onbrd.AttachmentAppServiceImpl, falling
     * back to AttachmentAppService, and shares one instance among all callers.
     */
    static IAttachmentAppService getInstance() {
        return ServiceFactory.getService(IAttachmentAppService.class);
    }

    /**
     * 在附件面板中显示已保存的附件（IHomToHcfAppService.queryAttach 的结果）
     */
    void bindAttachmentInfo(List<DynamicObject> attachments, IFormView view, String panelKey);

    /**
     * 把附件面板中尚未保存的附件保存到档案记录下
     *
     * @param attachmentData 附件面板的附件
     * @param pkId           档案记录 id
     * @param attachType     附件类型 id
     */
    void saveAttachmentToHcf(List<Map<String, Object>> attachmentData, Long pkId, long attachType);
}
