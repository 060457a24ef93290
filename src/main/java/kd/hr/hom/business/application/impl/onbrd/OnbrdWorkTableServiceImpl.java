/*
 * Query helpers for the onboarding workbench. The service reads admin-org and HR unit id lists
 * from the page cache into a params map, and getOnbsIdForTable turns that map into bill ids
 * through the repository. It also builds keyword search filters over several fields, optionally
 * limited to open statuses, and builds the admin-org data permission filter for the current user.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hom.business.application.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

public class OnbrdWorkTableServiceImpl implements IOnbrdWorkTableService {

    private static final Log LOGGER = LogFactory.getLog(OnbrdWorkTableServiceImpl.class);

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getOnbsIdForTable(Map<String, Object> params, String type) {
        // The map must carry ExceptionCause, adminorgids and hrbuids, as built by
        // getStringObjectMap plus the caller's causes.
        List<String> causes = (List<String>) params.get("ExceptionCause");
        // Only bills flagged with a check-in exception whose cause is among the given causes are
        // matched.
        QFilter checkinFilter = new QFilter("ischeckinexception", "=", Boolean.TRUE).and("exceptioncause", "in", causes);
        List<Long> onbrdIds = OnbrdBillRepository.findOnbrdBillIdsOfOrgs(OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                (List<Long>) params.get("adminorgids"), (List<Long>) params.get("hrbuids"), checkinFilter);
        // type only appears in this log line, next to the number of ids found.
        LOGGER.info("OnbrdWorkTableService.getOnbsIdForTable type:{}, size:{}", type, onbrdIds.size());
        return onbrdIds;
    }

    @Override
    public Map<String, Object> getStringObjectMap(HRPageCache pageCache) {
        Map<String, Object> map = new HashMap<>(2);
        // Ids may be cached as numbers or text; both are converted to Long so the filters compare
        // like with like.
        map.put("hrbuids", toLongList(pageCache.get("hrbuids", List.class)));
        map.put("adminorgids", toLongList(pageCache.get("adminorgids", List.class)));
        return map;
    }

    private static List<Long> toLongList(List<?> ids) {
        // A missing cache entry stays null instead of becoming an empty list; for example, ["101",
        // 102] becomes [101L, 102L].
        return ids == null ? null : ids.stream().map(id -> Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
    }

    @Override
    public QFilter getAllSearchFilter(List<String> fieldNames, String text, boolean exact, boolean containsEnded) {
        QFilter searchFilter = null;
        // Field filters are OR-ed, so for fields name and billno, text "Li" and exact false, the
        // result is name like %Li% or billno like %Li%.
        for (String fieldName : fieldNames) {
            QFilter fieldFilter = exact ? new QFilter(fieldName, "=", text) : new QFilter(fieldName, "like", "%" + text + "%");
            searchFilter = searchFilter == null ? fieldFilter : searchFilter.or(fieldFilter);
        }
        // Without ended bills, the search is limited to the two open statuses, giving enrollstatus
        // in (waiting to start, waiting to onboard) and (the OR of the field filters).
        if (!containsEnded) {
            QFilter statusFilter = new QFilter("enrollstatus", "in",
                    Arrays.asList(OnbrdStatusEnum.WAIT_START.getValue(), OnbrdStatusEnum.WAIT_ONBRD.getValue()));
            // With no field names and containsEnded true, the method returns null.
            searchFilter = searchFilter == null ? statusFilter : statusFilter.and(searchFilter);
        }
        return searchFilter;
    }

    @Override
    public DynamicObject[] getDynamicObjects(QFilter filter) {
        return IOnbrdBillDomainService.getInstance().findOnbrdBills("id,name", new QFilter[]{filter});
    }

    @Override
    public QFilter getDataPermissionFilter() {
        // 入职单（hom_onbrdinfo）按行政组织（aadminorg）隔离的查看权限
        AuthorizedOrgResult orgResult = (AuthorizedOrgResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
                RequestContext.get().getCurrUserId(), "1WXB5G9/BL46", "hom_onbrdinfo", "47150e89000000ac", "aadminorg");
        // A user with permission on all orgs gets a null filter, meaning no org restriction.
        if (orgResult.isHasAllOrgPerm()) {
            return null;
        }
        // Otherwise only bills whose aadminorg is among the permitted orgs pass.
        return new QFilter("aadminorg", "in", orgResult.getHasPermOrgs());
    }
}
