/*
 * Asks the hpfs person-change service to roll back the changes of an onboarding bill, passing the
 * bill id, change action id and bill number, and returns its reply as a string.
 */
package kd.hr.hom.business.domain.service.impl.hpfs;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.domain.service.hpfs.IHpfsDataDomainService;

public class HpfsDataDomainServiceImpl implements IHpfsDataDomainService {

    @Override
    public String dataRollback(long billId, long chgActionId, String billNo) {
        // The reply is cast to String.
        return (String) HRMServiceHelper.invokeHRMPService("hpfs", "IPersonChgService", "rollback",
                new Object[]{billId, chgActionId, billNo});
    }
}
