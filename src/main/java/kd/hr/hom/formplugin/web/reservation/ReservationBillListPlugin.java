/*
 * Shows reservation bills as tabbed lists, where each tab embeds its own list page with its own
 * status filter. registerListener subscribes this plugin to the "tabap" tab container, so
 * tabSelected can turn the chosen tab key into a form id, a target panel and status filters for
 * loadCheckinList. beforeBindData first runs tabInit, which may hide the "waitconfirm" tab, and
 * then activates the container's second item. tabInit and the lists read bill data only through
 * status filters and a count query, not through this form's own model.
 */
package kd.hr.hom.formplugin.web.reservation;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.utils.HomAppConfigUtil;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.PreEnrollStatusEnum;

public class ReservationBillListPlugin extends HRDataBaseList implements TabSelectListener {
    private static final Log LOGGER = LogFactory.getLog(ReservationBillListPlugin.class);
    /**
     * Rows whose preenrollstatus equals this single space are excluded from the "all" and
     * "breakup" lists; the value is compared as is.
     */
    private static final String SPACE_VALUE =  " ";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The listener must be registered here, before any tab switch, or tabSelected never runs.
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Each known key maps to a form id, a container key and at most one of the two status
        // arguments; unknown keys load nothing.
        switch (tabKey) {
            case "all":
                loadCheckinList("hom_allreservation", "alllist", null, null);
                break;
            case "waitreservation":
                loadCheckinList("hom_waitreservation", "waitreservationlist", PreEnrollStatusEnum.WAIT_RESERVATION.getValue(), null);
                break;
            case "hasreservation":
                loadCheckinList("hom_hasreservation", "hasreservationlist", PreEnrollStatusEnum.HAS_RESERVATION.getValue(), null);
                break;
            case "breakup":
                loadCheckinList("hom_breakupreservation", "breakuplist", null, OnbrdStatusEnum.BREAK_UP.toString());
                break;
            case "waitconfirm":
                loadCheckinList("hom_reservationhrconfirm", "waitconfirmlist", PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        tabInit();
        Tab tab = this.getView().getControl("tabap");
        // Index 1 is the second entry in the container's item order, so reordering the tabs
        // changes which tab opens first.
        tab.activeTab(tab.getItems().get(1).getKey());
    }

    /**
     * Builds a list page from sourceFormId, embeds it in the container targetKey and attaches
     * filters chosen by the two status arguments, with enrollStatus taking priority over
     * preStatus. Worked example for "waitreservation": preenrollstatus = WAIT_RESERVATION and
     * enrollstatus != HAS_ONBRD, plus a separate filter enrollstatus != BREAK_UP.
     */
    private void loadCheckinList(String sourceFormId, String targetKey, String preStatus, String enrollStatus) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(sourceFormId);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The status is passed even when null, which is the case for the "all" and "breakup" tabs.
        listShowParameter.setCustomParam("preenrollstatus", preStatus);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        QFilter preStatusFilter;
        //菜单存在enrollStatus说明是过滤已终止的菜单
        if (HRStringUtils.isNotEmpty(enrollStatus)) {
            QFilter enrollStatusFilter = new QFilter("enrollstatus", "=", enrollStatus);
            preStatusFilter = new QFilter("preenrollstatus", "!=", SPACE_VALUE);
            listFilterParameter.getQFilters().add(enrollStatusFilter);
            listFilterParameter.getQFilters().add(preStatusFilter);
        } else {
            if (HRStringUtils.isNotEmpty(preStatus)) {
                preStatusFilter = new QFilter("preenrollstatus", "=", preStatus);
                //按预约状态过滤的页面不展示已终止的数据
                listFilterParameter.getQFilters().add(new QFilter("enrollstatus", "!=",
                        OnbrdStatusEnum.BREAK_UP.toString()));
                //待预约页面不展示已入职的数据
                if (PreEnrollStatusEnum.WAIT_RESERVATION.getValue().equals(preStatus)) {
                    // The extra condition is AND-ed onto the same filter object, so it is in place
                    // before that filter is added below.
                    preStatusFilter.and(new QFilter("enrollstatus", "!=",
                            OnbrdStatusEnum.HAS_ONBRD.getValue()));
                }
            } else {
                // Neither status is given, which is the "all" tab, so only the single-space rows
                // are dropped.
                preStatusFilter = new QFilter("preenrollstatus", "!=", SPACE_VALUE);
            }
            listFilterParameter.getQFilters().add(preStatusFilter);
        }

        listShowParameter.setListFilterParameter(listFilterParameter);
        getView().showForm(listShowParameter);
        // The list view can be looked up only after showForm has created its page; its actions are
        // pushed only when that lookup returns a view.
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        if (null != listView) {
            this.getView().sendFormAction(listView);
        }
    }

    private void tabInit() {
        Long userId = RequestContext.get().getCurrUserId();
        Object confirmParam = HomAppConfigUtil.getHomAppParam("reservationconfirm");
        LOGGER.info("ReservationBillListPlugin_tabInit:{}",confirmParam);
        // If the parameter is present it must be a Boolean, or this cast throws; a null parameter
        // counts as off.
        boolean isOpen = confirmParam != null && (boolean) confirmParam;
        // Counts the bills that wait for reservation confirmation and list the current user among
        // the handlers.
        QFilter qFilter = new QFilter("preins.handlers.fbasedataid", "=", userId);
        QFilter statusFilter = new QFilter("preenrollstatus", "=", PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue());
        QFilter[] filters = new QFilter[]{qFilter, statusFilter};
        int count = IOnbrdBillDomainService.getInstance().getCount(filters);
        LOGGER.info("ReservationBillListPlugin_tabInit_count:{}",count);
        // The tab is hidden only when the parameter is off and the count is zero. Example:
        // parameter null and count 0 hides it; parameter null and count 3 keeps it visible.
        if (!isOpen && count <= 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"waitconfirm"});
        }
    }
}
