/*
 * Marks information groups of one collect record as completed, then refreshes the onboarding
 * bill's submit progress. Missing group rows are created as needed, so the call also works for
 * groups the record did not list yet.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectService;

public class CollectGroupStatusServiceImpl implements ICollectGroupStatusService {

    /** 信息组完成状态：已完成 */
    private static final String GROUP_STATUS_COMPLETE = "1";

    @Override
    public void completeCollectGroup(List<Long> infoGroupIds, long collectId) {
        // An unknown collect id is ignored silently, and no progress is recalculated either.
        DynamicObject collect = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", collectId);
        if (collect == null) {
            return;
        }
        DynamicObjectCollection groups = collect.getDynamicObjectCollection("infogroupentry");
        Date now = new Date();
        for (Long infoGroupId : infoGroupIds) {
            // Reuses the first row with this group id, otherwise appends a new one; repeating an
            // id only sets the same row twice.
            DynamicObject group = groups.stream().filter(row -> row.getLong("infogroup") == infoGroupId).findFirst()
                    .orElseGet(() -> {
                        DynamicObject row = groups.addNew();
                        row.set("infogroup", infoGroupId);
                        return row;
                    });
            group.set("groupstatus", GROUP_STATUS_COMPLETE);
            group.set("completetime", now);
        }
        // Saving has to come first, because syncSubmitPro reloads the collect by onboarding id
        // from storage rather than using this object.
        HomCommonRepository.updateDynamicObject("hom_collect", collect);
        // 重新计算提交进度
        ServiceFactory.getService(ICollectService.class).syncSubmitPro(collect.getLong("onboard.id"));
    }
}
