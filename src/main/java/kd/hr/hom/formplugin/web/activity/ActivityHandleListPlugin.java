/*
 * Limits an activity list to rows the current user handles. The list's bill form id is looked up
 * in HANDLE_MAP to find the instance field that holds the handlers. A filter is then added that
 * matches the current user against that field's handler base data. Forms missing from the map keep
 * the default filtering.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class ActivityHandleListPlugin extends HRDataBaseList {

    /**
     * Appended to the instance field to reach the handler ids, e.g. "checkinins" becomes
     * "checkinins.handlers.fbasedataid".
     */
    private final static String SUFFIX_STR = ".handlers.fbasedataid";

    /**
     * Keys are list bill form ids and values are comma-separated instance field names. Every
     * current value holds a single field.
     */
    private final static Map<String, String> HANDLE_MAP = ImmutableMap.<String, String>builder()
            .put("hom_collectmanagesub", "collectins")
            .put("hom_collectmanageterm", "collectins")
            .put("hom_collectmanagefin", "collectins")
            .put("hom_collectmanageall", "collectins")
            .put("hom_collectapproveterm", "approveins")
            .put("hom_collectapproveremit", "approveins")
            .put("hom_collectapprovereject", "approveins")
            .put("hom_collectapprovepass", "approveins")
            .put("hom_collectapproveing", "approveins")
            .put("hom_collectapprovefail", "approveins")
            .put("hom_collectapproveall", "approveins")
            .put("hom_acceptmanageunpass", "accteptins")
            .put("hom_acceptmanagepass", "accteptins")
            .put("hom_acceptmanageing", "accteptins")
            .put("hom_acceptmanagebreakup", "accteptins")
            .put("hom_acceptmanageall", "accteptins")
            .put("hom_onbrdinvite", "inviteins")
            .put("hom_allcheckin", "checkinins")
            .put("hom_waitcheckin", "checkinins")
            .put("hom_hascheckin", "checkinins")
            .put("hom_exceptioncheckin", "checkinins")
            .put("hom_breakupcheckin", "checkinins")
            .put("hom_waitconfirm", "checkinins")
            .put("hom_allreservation", "preins")
            .put("hom_waitreservation", "preins")
            .put("hom_hasreservation", "preins")
            .put("hom_breakupreservation", "preins")
            .put("hom_reservationhrconfirm", "preins")
            .build();

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The view is cast to a list show parameter, so this plugin expects to run on list forms.
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        String targetHandle = HANDLE_MAP.get(billFormId);
        if (HRStringUtils.isEmpty(targetHandle)) {
            return;
        }
        Long userId = RequestContext.get().getCurrUserId();

        // Each field in the value becomes an equality filter on the current user id, and all of
        // them are joined with AND. For "hom_waitcheckin" this yields
        // checkinins.handlers.fbasedataid = userId.
        String[] split = targetHandle.split(",");
        QFilter qFilter = null;
        for (String instanceField : split) {
            if (qFilter == null) {
                qFilter = new QFilter(instanceField + SUFFIX_STR, "=", userId);
            } else {
                qFilter = qFilter.and(new QFilter(instanceField + SUFFIX_STR, "=", userId));
            }
        }

        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // The main organization filter is cleared, so rows are restricted by handler rather than
        // by organization.
        setFilterEvent.setMainOrgQFilter(null);
        qFilters.add(qFilter);
    }
}
