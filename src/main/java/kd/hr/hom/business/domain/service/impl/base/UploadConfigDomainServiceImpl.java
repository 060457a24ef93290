/*
 * Maps a numeric attachment type id to its AttachmentTypeEnum constant by parsing each constant's
 * string id; yields null when no constant matches.
 */
package kd.hr.hom.business.domain.service.impl.base;

import java.util.Arrays;

import kd.hr.hom.business.domain.service.base.IUploadConfigDomainService;
import kd.hr.hom.common.enums.AttachmentTypeEnum;

public class UploadConfigDomainServiceImpl implements IUploadConfigDomainService {

    @Override
    public AttachmentTypeEnum getAttachmentType(long typeId) {
        return Arrays.stream(AttachmentTypeEnum.values())
                .filter(type -> Long.parseLong(type.getId()) == typeId)
                .findFirst().orElse(null);
    }
}
