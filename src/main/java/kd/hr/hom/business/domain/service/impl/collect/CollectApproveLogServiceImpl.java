/*
 * Writes one hom_collectlog record for a rejected collection approval, saved at once: linked to
 * the collect activity, marked APPROVE_FAIL, with the current user as approver, the current time
 * and the given reason.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.collect.ICollectApproveLogService;
import kd.hr.hom.common.enums.CollectLogOperateEnum;

public class CollectApproveLogServiceImpl implements ICollectApproveLogService {

    @Override
    public void approveFailCollectLog(long collectId, String remark) {
        DynamicObject log = HomCommonRepository.createEmptyDynamicObject("hom_collectlog");
        log.set("collectactivity", collectId);
        log.set("operatetype", CollectLogOperateEnum.APPROVE_FAIL.getOperateType());
        // The approver is loaded from bos_user with only id and name, using the current request's
        // user id.
        log.set("approve", HomCommonRepository.queryDynamicObjectByPk("bos_user", "id,name", RequestContext.get().getCurrUserId()));
        log.set("approvetime", new Date());
        log.set("remark", remark);
        HomCommonRepository.saveDynamicObjects("hom_collectlog", new DynamicObject[]{log});
    }
}
