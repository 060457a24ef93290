/*
 * Maps an attachment type id to an AttachmentTypeEnum value. getInstance resolves through
 * ServiceFactory to domain.service.impl.base.UploadConfigDomainServiceImpl.
 */
package kd.hr.hom.business.domain.service.base;

import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.enums.AttachmentTypeEnum;

/**
 * 附件上传配置的领域服务
 */
public interface IUploadConfigDomainService {

    static IUploadConfigDomainService getInstance() {
        return ServiceFactory.getService(IUploadConfigDomainService.class);
    }

    /**
     * 附件类型 id 对应的附件类型（附件所属的档案实体与附件面板）；未知的 id 为 null
     */
    AttachmentTypeEnum getAttachmentType(long typeId);
}
