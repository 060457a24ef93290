/*
 * Answers activity questions about onboarding bills: it reads the activity overview, detects
 * whether a workflow process exists for a bill, and submits one activity for many bills at once.
 * Reads go through HRBaseServiceHelper and ActivityRepository; submission goes to
 * IHomToHrcsAppService.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.domain.repository.activity.ActivityRepository;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.common.enums.ActivityNumberEnum;

public class ActivityDomainServiceImpl implements IActivityDomainService {

    private static final HRBaseServiceHelper OVERVIEW_HELPER = new HRBaseServiceHelper("hom_activityoverview");

    @Override
    public DynamicObject findActivityInfo(String properties, QFilter filter) {
        return OVERVIEW_HELPER.queryOne(properties, filter);
    }

    /**
     * True when any process instance exists for entity hom_onbrdinfo whose business key equals the
     * bill's primary key as a string; only id is fetched, since only existence matters.
     */
    @Override
    public boolean isHasAuditFlow(DynamicObject onbrdBill) {
        QFilter processFilter = new QFilter("entitynumber", "=", "hom_onbrdinfo")
                .and("businesskey", "=", String.valueOf(onbrdBill.getPkValue()));
        return new HRBaseServiceHelper(WorkflowServiceHelper.PROCESS_INSTANCE).queryOne("id", processFilter) != null;
    }

    /**
     * Finds the activity bodies of this activity type on those bills and submits all their ids in
     * one consentTask call.
     */
    @Override
    public void batchConsentTask(List<Long> onbrdIds, ActivityNumberEnum activity) {
        QFilter filter = new QFilter("onbrdid", "in", onbrdIds).and("activity", "=", activity.getId());
        List<Long> bodyIds = Arrays.stream(ActivityRepository.queryActivityInfos(filter.toArray()))
                .map(body -> body.getLong("id")).collect(Collectors.toList());
        IHomToHrcsAppService.getInstance().consentTask(bodyIds);
    }
}
