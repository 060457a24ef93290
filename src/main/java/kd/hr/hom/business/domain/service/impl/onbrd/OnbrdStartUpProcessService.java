/*
 * Starts the activity workflow for each onboarding bill whose activity overview has a matched
 * scheme, then marks the overview's workflow scheme status as matched and saves it. The result is
 * keyed by bill id: an empty string means success, and a localized message means no overview or no
 * scheme was found.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.common.enums.WorkflowSchemeStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;

/**
 * 入职流程启动的领域服务
 */
public class OnbrdStartUpProcessService {

    /**
     * Entity number used both as the workflow business object passed to startProcess and as the
     * entity the overview is saved into.
     */
    private static final String ACTIVITY_OVERVIEW = "hom_activityoverview";

    /**
     * 把入职单的活动方案发给工作流：为活动概览启动流程，流程方案改为匹配成功；
     * 返回每张入职单的错误信息，为空表示发送成功
     */
    public Map<Long, String> sendOnbrdActivityPlanIdToWorkflow(List<Long> onbrdIds) {
        // Sized to the input, so an empty list returns an empty map; a repeated id keeps only its
        // last outcome.
        Map<Long, String> result = new HashMap<>(onbrdIds.size());
        for (Long onbrdId : onbrdIds) {
            // Loads only the three fields the loop reads or writes.
            DynamicObject overview = IActivityDomainService.getInstance().findActivityInfo(
                    "id,activityscheme,flowworkschemestatus", new QFilter("onbrd", "=", onbrdId));
            // A bill with no overview, or with an empty scheme reference, is skipped, so nothing
            // is started or saved for it.
            if (overview == null || HOMObjectUtils.isEmptyWithDynamicObjectField(overview.get("activityscheme"))) {
                result.put(onbrdId, ResManager.loadKDString("该待入职人员未匹配到入职活动方案，请检查活动方案后重试。",
                        "OnbrdStartUpProcessService_0", "hr-hom-business"));
                continue;
            }
            // The process starts before the status is set and saved; if startProcess throws, the
            // loop stops and later ids get no entry.
            WorkflowServiceHelper.startProcess(ACTIVITY_OVERVIEW, overview.getPkValue());
            overview.set("flowworkschemestatus", WorkflowSchemeStatusEnum.MATCH_SUCCESS.getValue());
            new HRBaseServiceHelper(ACTIVITY_OVERVIEW).update(new DynamicObject[]{overview});
            result.put(onbrdId, "");
        }
        return result;
    }
}
