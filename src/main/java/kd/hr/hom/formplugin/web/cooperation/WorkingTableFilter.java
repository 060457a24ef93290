/*
 * Narrows an onboarding workbench list to the records behind one workbench counter. setFilter
 * reads the custom param "type" and, for "8", "7", "5" or "6", asks a collect, invite or
 * work-table service for the matching onboarding ids, scoped by the "adminorgids" and "hrbuids"
 * custom params. Each branch hands those ids and an activity id to addActivityFilters, which drops
 * the main-org filter and appends an activity match and an onboarding id match to the custom
 * filters. When a type is present, filterContainerInit also clears the default value of the
 * org.name filter column.
 */
package kd.hr.hom.formplugin.web.cooperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.impl.collect.CollectServiceImpl;
import kd.hr.hom.business.domain.service.impl.invite.OnbrdInviteDomainService;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.common.enums.CollectManageStatusEnum;
import kd.hr.hom.common.enums.ExceptionCauseEnum;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.SendStatusEnum;

public class WorkingTableFilter extends HRDataBaseList {
    private static final Log LOGGER = LogFactory.getLog(WorkingTableFilter.class);
    /**
     * The three services sit in static fields, so one instance of each serves every list that uses
     * this plugin.
     */
    private static final ICollectService COLLECT_SERVICE = new CollectServiceImpl();
    private static final IOnbrdInviteDomainService INVITE_DOMAIN_SERVICE = new OnbrdInviteDomainService();
    private static final IOnbrdWorkTableService WORK_TABLE_SERVICE = new OnbrdWorkTableServiceImpl();
    /**
     * Exception causes keyed by the workbench type code; only "5" and "6" have entries, matching
     * the two check-in branches that read this map through getCheckinOnbIds.
     */
    private static final Map<String, List<String>> EXCEPTION_MAP = new HashMap<>();
    static {
        List<String> abnormalCauses = new ArrayList<>();
        abnormalCauses.add(ExceptionCauseEnum.GPS.getNumber());
        abnormalCauses.add(ExceptionCauseEnum.NO_REACHED.getNumber());
        abnormalCauses.add(ExceptionCauseEnum.NO_STARTED.getNumber());
        EXCEPTION_MAP.put("5", abnormalCauses);
        List<String> overdueCauses = new ArrayList<>();
        overdueCauses.add(ExceptionCauseEnum.NO_CHECKIN.getNumber());
        EXCEPTION_MAP.put("6", overdueCauses);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // No type, or any value other than the four handled ones, leaves only the filters set by
        // the base class.
        String type = this.getView().getFormShowParameter().getCustomParam("type");

        if (type != null && "8".equals(type)) {
            collectFilter(e);
        }

        if (type != null && "7".equals(type)) {
            inviteFilter(e);
        }

        if (type != null && "5".equals(type)) {
            checkinAbnormal(e);
        }

        if (type != null && "6".equals(type)) {
            checkinOverdue(e);
        }
    }

    private void collectFilter(SetFilterEvent e) {
        List<Long> adminOrgIds = this.getView().getFormShowParameter().getCustomParam("adminorgids");
        List<Long> hrbuIds = this.getView().getFormShowParameter().getCustomParam("hrbuids");
        // Asks for onboardings still waiting to onboard whose collection has the submitted
        // management status, within the passed org and business-unit ids.
        List<Long> onbIds = COLLECT_SERVICE.workTableCollectOnbIds(OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                CollectManageStatusEnum.SUBMIT.getStatus(), adminOrgIds, hrbuIds);
        LOGGER.info("collectFilter_workTableCollectOnbIds_size:{}", onbIds == null ? 0 : onbIds.size());
        addActivityFilters(e, onbIds, ActivityNumberEnum.INFOCOLLECTION.getId());
    }

    private void inviteFilter(SetFilterEvent e) {
        List<Long> adminOrgIds = this.getView().getFormShowParameter().getCustomParam("adminorgids");
        List<Long> hrbuIds = this.getView().getFormShowParameter().getCustomParam("hrbuids");
        // Asks for onboardings waiting to onboard whose invitation has been sent but whose login
        // status is not-logged-in.
        List<Long> onbIds = INVITE_DOMAIN_SERVICE.workTableInviteOnbIds(OnbrdStatusEnum.WAIT_ONBRD.getValue(), SendStatusEnum.HAS_SEND.getValue(),
                LoginStatusEnum.NO_LOGIN.getValue(), adminOrgIds, hrbuIds);
        LOGGER.info("inviteFilter_workTableInviteOnbIds_size:{}", onbIds == null ? 0 : onbIds.size());
        addActivityFilters(e, onbIds, ActivityNumberEnum.INDUCTIONINVITATION.getId());
    }

    private void checkinAbnormal(SetFilterEvent e) {
        // The cause list passed to the service depends on the type read again inside getCheckinOnbIds, so
        // this branch relies on type being "5".
        List<Long> onbIds = getCheckinOnbIds();
        LOGGER.info("inviteFilter_checkinAbnormal_size:{}", onbIds == null ? 0 : onbIds.size());
        addActivityFilters(e, onbIds, ActivityNumberEnum.CHECKININFO.getId());
    }

    private void checkinOverdue(SetFilterEvent e) {
        // Works like checkinAbnormal, except that type "6" makes getCheckinOnbIds pass the single
        // no-check-in cause instead of the three abnormal causes.
        List<Long> onbIds = getCheckinOnbIds();
        LOGGER.info("inviteFilter_checkinOverdue_size:{}", onbIds == null ? 0 : onbIds.size());
        addActivityFilters(e, onbIds, ActivityNumberEnum.CHECKININFO.getId());
    }

    /**
     * Builds the service parameters from the same custom params as the other branches; the cause
     * list is looked up in EXCEPTION_MAP by type, giving three causes for "5", one for "6" and
     * null for any other type, and type is also passed to the service.
     */
    private List<Long> getCheckinOnbIds() {
        String type = this.getView().getFormShowParameter().getCustomParam("type");
        List<Long> adminOrgIds = this.getView().getFormShowParameter().getCustomParam("adminorgids");
        List<Long> hrbuIds = this.getView().getFormShowParameter().getCustomParam("hrbuids");
        Map<String, Object> paramMap =  new HashMap<>();
        paramMap.put("hrbuids", hrbuIds);
        paramMap.put("adminorgids", adminOrgIds);
        List<String> causeList = EXCEPTION_MAP.get(type);
        paramMap.put("ExceptionCause", causeList);
        return WORK_TABLE_SERVICE.getOnbsIdForTable(paramMap, type);
    }

    private void addActivityFilters(SetFilterEvent e, List<Long> onbIds, Long activityId) {
        // With the main organisation filter removed, the org and business-unit scope applies only
        // through the onboarding ids, which were already chosen within that scope.
        e.setMainOrgQFilter(null);
        List<QFilter> customQFilter = e.getCustomQFilters();
        // Both filters go into the event's custom filter list, so a row is matched on the given
        // activity as well as on its onbrdid being one of the collected ids.
        QFilter activityTypeFilter = new QFilter("activity.id", "=", activityId);
        QFilter onbFilter = new QFilter("onbrdid", "in", onbIds);
        customQFilter.add(activityTypeFilter);
        customQFilter.add(onbFilter);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
	    // type为空直接返回
        String type = this.getView().getFormShowParameter().getCustomParam("type");
	    if(type == null) {
	        return;
	    }

        // 工作台入口列表清除组织名称过滤项的默认值
        filterColumns.forEach(filterColumn -> {
            String fieldName = filterColumn.getFieldName();
            if (HRStringUtils.equals("org.name", fieldName)) {
                filterColumn.setDefaultValue(null);
            }
        });
    }
}
