package kd.hr.hom.business.domain.service.impl.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;

public class ActivityDomainServiceImpl implements IActivityDomainService {

    private static final HRBaseServiceHelper OVERVIEW_HELPER = new HRBaseServiceHelper("hom_activityoverview");

    @Override
    public DynamicObject findActivityInfo(String properties, QFilter filter) {
        return OVERVIEW_HELPER.queryOne(properties, filter);
    }

    @Override
    public boolean isHasAuditFlow(DynamicObject onbrdBill) {
        QFilter processFilter = new QFilter("entitynumber", "=", "hom_onbrdinfo")
                .and("businesskey", "=", String.valueOf(onbrdBill.getPkValue()));
        return new HRBaseServiceHelper(WorkflowServiceHelper.PROCESS_INSTANCE).queryOne("id", processFilter) != null;
    }
}
