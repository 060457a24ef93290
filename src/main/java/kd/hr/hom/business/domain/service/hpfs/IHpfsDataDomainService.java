/*
 * Declares rollback of an onboarding bill's personnel-file changes; getInstance fetches the
 * implementation from ServiceFactory.
 */
package kd.hr.hom.business.domain.service.hpfs;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 人事档案（hpfs）数据领域服务
 */
public interface IHpfsDataDomainService {

    static IHpfsDataDomainService getInstance() {
        return ServiceFactory.getService(IHpfsDataDomainService.class);
    }

    /**
     * 回滚入职单在人事档案中产生的变动，返回空串表示成功，否则为失败原因
     */
    String dataRollback(long billId, long chgActionId, String billNo);
}
