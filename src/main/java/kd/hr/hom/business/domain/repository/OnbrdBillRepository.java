/*
 * Reads onboarding bills from hom_onbrdinfo through one shared helper and builds partial bill
 * objects for field-limited saves. findOnbrdBillIdsOfOrgs combines the caller's filters with a
 * status condition and optional org scopes, then maps the result rows to ids.
 */
package kd.hr.hom.business.domain.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职单仓储
 */
public class OnbrdBillRepository {

    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    /**
     * 只带指定字段的空入职单对象（id 为给定值），保存时只更新这些字段
     */
    public DynamicObject generateDynamicObject(Object id, String properties) {
        DynamicObject onbrdBill = ONBRD_HELPER.generateEmptyDynamicObject();
        onbrdBill.set("id", id);
        // Each comma-separated name is trimmed and set to null; for example, "name, phone" sets
        // name and phone to null. Callers assign the real values before saving.
        for (String property : properties.split(",")) {
            onbrdBill.set(property.trim(), null);
        }
        return onbrdBill;
    }

    public static DynamicObject[] findOnbrdBills(String selectProperties, QFilter[] filters) {
        return ONBRD_HELPER.query(selectProperties, filters);
    }

    /**
     * 工作台范围内某入职状态的入职单 id：行政组织、HR 业务组织为空时不限，可再附加条件
     */
    public static List<Long> findOnbrdBillIdsOfOrgs(String enrollStatus, List<Long> adminOrgIds, List<Long> hrbuIds,
            QFilter... moreFilters) {
        // The filters are copied into an ArrayList because Arrays.asList is fixed-size and add
        // would throw on it; with no extra filters the list starts empty.
        List<QFilter> filters = new ArrayList<>(Arrays.asList(moreFilters));
        filters.add(new QFilter("enrollstatus", "=", enrollStatus));
        // Only null skips a scope; an empty list still adds its in condition.
        if (adminOrgIds != null) {
            filters.add(new QFilter("aadminorg", "in", adminOrgIds));
        }
        if (hrbuIds != null) {
            filters.add(new QFilter("org", "in", hrbuIds));
        }
        return Arrays.stream(findOnbrdBills("id", filters.toArray(new QFilter[0])))
                .map(bill -> bill.getLong("id")).collect(Collectors.toList());
    }
}
