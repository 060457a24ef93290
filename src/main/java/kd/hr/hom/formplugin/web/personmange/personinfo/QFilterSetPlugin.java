/*
 * Sets default values for a list's common filter columns when the filter container opens, based on
 * the page's custom params. The "type" param chooses the behaviour: values 1 to 4 preset check-in
 * status, pre-enrollment status, organisation and effective-date defaults. "9" presets
 * organisation and a single effective date. Any other or absent type leaves the configured
 * defaults untouched. Organisation defaults come from the adminorgids and hrbuids id lists,
 * converted to strings.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.common.enums.CheckinStatusEnum;
import kd.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * @Description 按列表类型设置筛选默认值
 */
public class QFilterSetPlugin extends HRDataBaseList {
    /**
     * Maps type to a check-in status default: 3 and 4 map to waiting, 5 and 6 to exception; types
     * 1 and 2 find no entry and get a null default.
     */
    private static final Map<String, String> CHECKIN_STATUS = new ImmutableMap.Builder<String, String>()
            /*待签到*/
            .put("3",CheckinStatusEnum.WAIT_CHECKIN.getValue())
            .put("4",CheckinStatusEnum.WAIT_CHECKIN.getValue())
            /*签到异常*/
            .put("5",CheckinStatusEnum.CHECKIN_EXCEPTION.getValue())
            .put("6",CheckinStatusEnum.CHECKIN_EXCEPTION.getValue()).build();
    /**
     * Only type 2 presets a pre-enrollment status; the other waiting types get null.
     */
    private static final Map<String, String> PRE_ENROLL_STATUS_LIST = new ImmutableMap.Builder<String, String>()
            /*待预约*/
            .put("2", PreEnrollStatusEnum.WAIT_RESERVATION.getValue()).build();

    private static final Set<String> WAIT_TYPE = new ImmutableSet.Builder<String>()
            .add("1")
            .add("2")
            .add("3")
            .add("4").build();

    /**
     * Default effectdate filter value, applied only for type 4.
     */
    private static final String TODAY = "13";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // A missing type leaves every column at its configured default.
        String key = this.getView().getFormShowParameter().getCustomParam("type");
        if (key == null) {
            return;
        }
        if (WAIT_TYPE.contains(key)) {
            setWaitOnbrd(commonFilterColumns);
        } else if ("9".equals(key)) {
            setCalendarFilter(commonFilterColumns);
        }
    }

    private void setWaitOnbrd(List<FilterColumn> commonFilterColumns) {
        commonFilterColumns.forEach(this::setFieldValue);
    }

    private void setCalendarFilter(List<FilterColumn> commonFilterColumns) {
        commonFilterColumns.forEach(this::setCalendar);
    }

    private void setCalendar(FilterColumn filterColumn) {
        String fieldName = filterColumn.getFieldName();
        if (HRStringUtils.equals("org.name", fieldName)) {
            // The calendar view drops any preset org.name default; setOrgAndOrg then applies
            // hrbuids, or null when none were passed.
            filterColumn.setDefaultValue(null);
        }
        setOrgAndOrg("aadminorg.name", "org.name", filterColumn, fieldName);
        if (HRStringUtils.equals("effectdate", fieldName)) {
            String date = this.getView().getFormShowParameter().getCustomParam("effectdate");
            List<String> dates = new ArrayList<>();
            dates.add(date);
            dates.add(date);
            // The same date is given as both default values, so a date d becomes [d, d].
            filterColumn.setDefaultValues(dates.toArray(new Object[0]));
        }
    }

    private void setFieldValue(FilterColumn filterColumn) {
        String fieldName = filterColumn.getFieldName();
        if (HRStringUtils.equals("checkinstatus", fieldName)){
            String key = this.getView().getFormShowParameter().getCustomParam("type");
            filterColumn.setDefaultValue(CHECKIN_STATUS.get(key));
        }
        if (HRStringUtils.equals("preenrollstatus", fieldName)){
            String key = this.getView().getFormShowParameter().getCustomParam("type");
            filterColumn.setDefaultValue(PRE_ENROLL_STATUS_LIST.getOrDefault(key, null));
        }
        setOrgAndOrg("aadminorg.name", "org.name", filterColumn, fieldName);
        if (HRStringUtils.equals("effectdate", fieldName)) {
            String key = this.getView().getFormShowParameter().getCustomParam("type");
            if ("4".equals(key)){
                filterColumn.setDefaultValue(TODAY);
            }
        }

    }

    private void setOrgAndOrg(String orgName, String hrbuName, FilterColumn filterColumn, String fieldName) {
        // The admin org column keeps its configured default when no adminorgids are passed, while
        // the org column is cleared when hrbuids is missing.
        if (HRStringUtils.equals(orgName, fieldName)) {
            List<Long> orgIds = this.getView().getFormShowParameter().getCustomParam("adminorgids");
            String[] ids = getStrings(orgIds);
            if (ids != null) {
                filterColumn.setDefaultValues(Arrays.stream(ids).toArray());
            }
        }
        if (HRStringUtils.equals(hrbuName, fieldName)) {
            List<Long> hrbuIds = this.getView().getFormShowParameter().getCustomParam("hrbuids");
            String[] ids = getStrings(hrbuIds);
            if (ids != null) {
                filterColumn.setDefaultValues(Arrays.stream(ids).toArray());
            } else {
                filterColumn.setDefaultValue(null);
            }
        }
    }

    /**
     * Null stays null so callers can tell a missing param from an empty list; for example, [101,
     * 202] becomes ["101", "202"].
     */
    private String[] getStrings(List<Long> ids) {
        if (ids == null) {
            return null;
        }
        String[] strs = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            strs[i] = String.valueOf(ids.get(i));
        }
        return strs;
    }
}
