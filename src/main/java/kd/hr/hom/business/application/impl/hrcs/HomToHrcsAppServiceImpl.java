package kd.hr.hom.business.application.impl.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.common.enums.ActivityStatusEnum;

public class HomToHrcsAppServiceImpl implements IHomToHrcsAppService {

    private static final HRBaseServiceHelper ACTIVITY_BODY_HELPER = new HRBaseServiceHelper("hom_activeinfobody");

    private static final HRBaseServiceHelper ACTIVITY_INS_HELPER = new HRBaseServiceHelper("hrcs_activityins");

    /**
     * 入职单协作活动中未完成、未终止的任务实例置为已终止
     */
    @Override
    public Map<String, Object> terminateOrDeleteTask(List<Long> onbrdIds) {
        DynamicObject[] bodies = ACTIVITY_BODY_HELPER.query("id,onbrdid,activityins",
                new QFilter[]{new QFilter("onbrdid", "in", onbrdIds)});
        List<Long> insIds = new ArrayList<>(bodies.length);
        for (DynamicObject body : bodies) {
            insIds.add(body.getLong("activityins"));
        }
        QFilter unfinished = new QFilter("id", "in", insIds).and("taskstatus", "not in",
                new String[]{ActivityStatusEnum.COMPLETED.getValue(), ActivityStatusEnum.TERMINATED.getValue()});
        DynamicObject[] activityIns = ACTIVITY_INS_HELPER.query("id,taskstatus", unfinished.toArray());
        for (DynamicObject ins : activityIns) {
            ins.set("taskstatus", ActivityStatusEnum.TERMINATED.getValue());
        }
        ACTIVITY_INS_HELPER.update(activityIns);
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", Boolean.TRUE.toString());
        return result;
    }
}
