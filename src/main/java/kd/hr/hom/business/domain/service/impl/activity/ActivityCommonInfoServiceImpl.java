/*
 * Backs the collaboration activity pages and lists: it works out which activity ids a view
 * operates on, locks them, and then transfers, assigns or submits them through
 * IHomToHrcsAppService. Transfer, and list operations that call getBatchLock, first take batch
 * locks on hom_collaborationdetail through requireLocks; a batch that cannot be fully locked is
 * abandoned with a tip. On list views the work is not done inline: ids, users and remark are
 * parked in HRPageCache and a client callback is queued, whose handler reads those same cache
 * keys. linkLoad opens one activity editable only when it wins a lock on hom_activebase.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormPlugin;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hom.business.application.common.CommonService;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.domain.repository.activity.ActivityRepository;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;

public class ActivityCommonInfoServiceImpl implements IActivityCommonInfoService {

    /** 转交、提交时协作活动的锁 */
    private static final String LOCK_ENTITY = "hom_collaborationdetail";
    /**
     * Operation key shared by both lock entities; requireLocks releases its partial locks with
     * this same key.
     */
    private static final String LOCK_OPERATE = "donothing_tran";

    /** 处理页面持有的协作活动锁，页面缓存中以此键记下锁定的活动 id */
    private static final String ACTIVITY_LOCK_ENTITY = "hom_activebase";
    private static final String ACTIVITY_LOCK_KEY = "KEY_DATAMUTEX_ACTIVITY";

    /**
     * Climbs the parent-view chain until it reaches a view opened with a BillShowParameter that
     * carries a pkId, and converts that pkId with HOMObjectUtils. It returns null once the top
     * view is reached without one, so a dialog opened from an activity page resolves to that
     * page's activity.
     */
    @Override
    public Long getActivityId(IFormView view) {
        FormShowParameter showParameter = view.getFormShowParameter();
        if (showParameter instanceof BillShowParameter && ((BillShowParameter) showParameter).getPkId() != null) {
            return HOMObjectUtils.getLongValOfCustomParam(((BillShowParameter) showParameter).getPkId());
        }
        IFormView parentView = view.getParentView();
        return parentView == null ? null : getActivityId(parentView);
    }

    @Override
    public DynamicObject getActivityDetail(Long id) {
        return ActivityRepository.queryActivityInfo(id);
    }

    /**
     * Wraps the ids in an "id in" filter and reuses the filter-based query.
     */
    @Override
    public DynamicObject[] getActivityInfo(List<Long> ids) {
        return getActivityInfo(new QFilter[]{new QFilter("id", "in", ids)});
    }

    @Override
    public DynamicObject[] getActivityInfo(QFilter[] filters) {
        return ActivityRepository.queryActivityInfos(filters);
    }

    @Override
    public void updateDatas(DynamicObject[] activityInfos) {
        ActivityRepository.update(activityInfos);
    }

    @Override
    public void updateDataOne(DynamicObject activityInfo) {
        ActivityRepository.update(new DynamicObject[]{activityInfo});
    }

    /**
     * Locks the operated activities first; if any is held elsewhere, requireLocks has already
     * released the rest and shown a tip, so no dialog opens. The modal receives the ids and the
     * person selection cached on this page, and reports back to plugin under callbackId.
     */
    @Override
    public void showTransfer(IFormView view, IFormPlugin plugin, String callbackId, String formId) {
        List<Long> ids = getOperateIds(view);
        if (!requireLocks(view, ids, ResManager.loadKDString("转交", "ActivityCommonInfoService_0", "hr-hom-business"))) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("activityBodyIds", ids);
        // 上次取消时选择的人员，转交页面据此恢复
        showParameter.setCustomParam("personid", new HRPageCache(view).get("personid", List.class));
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callbackId));
        view.showForm(showParameter);
    }

    /**
     * Reads the chosen users (cachepersonid) and the remark from the dialog's return data. The
     * choice covers the whole batch: three selected activities all in TOASSIGN become a batch
     * assignment to every chosen user, while a single PROCESSING one among them turns the whole
     * batch into a transfer to the first chosen user. An empty result from getActivityInfo also
     * counts as assign, because allMatch on an empty stream is true.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleTransfer(IFormView view, Map<String, Object> returnData) {
        List<Long> ids = getOperateIds(view);
        List<Long> userIds = CommonService.getLongList((List<Object>) returnData.get("cachepersonid"));
        String remark = (String) returnData.get("remark");
        // 全部是待分配的活动时为分配（可分给多人），否则转交给选择的第一个人
        boolean isAssign = Arrays.stream(getActivityInfo(ids))
                .allMatch(info -> ActivityStatusEnum.TOASSIGN.getValue().equals(info.getString("activityins.taskstatus")));
        // List views defer the call: batchAssignTask or asynDealTransfer is raised as a client
        // callback, and its inputs are stored under activityBodyIds, transferUserIds and remakes
        // for the handler to read back.
        if (view instanceof IListView) {
            HRPageCache pageCache = new HRPageCache(view);
            pageCache.put("activityBodyIds", ids);
            pageCache.put("transferUserIds", userIds);
            pageCache.put("remakes", remark);
            view.addClientCallBack(isAssign ? "batchAssignTask" : "asynDealTransfer", 0);
            return;
        }
        if (isAssign) {
            IHomToHrcsAppService.getInstance().batchAssignTask(ids, userIds, remark);
        } else {
            IHomToHrcsAppService.getInstance().dealTransfer(ids, userIds.get(0), remark);
        }
    }

    /**
     * Opens the activity bill in a new main tab. If this call wins the hom_activebase lock, the
     * bill opens in EDIT and the activity id is stored in the new page's cache, found by the page
     * id the show parameter already holds, so the opened page can locate the lock it owns.
     * Otherwise it opens read-only in VIEW.
     */
    @Override
    public void linkLoad(IFormView view, String formId, Long id) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPkId(id);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        boolean locked = IHomDataMutexService.getInstance()
                .batchRequire(Collections.singletonList(id), ACTIVITY_LOCK_ENTITY, LOCK_OPERATE).get(id);
        if (locked) {
            showParameter.setStatus(OperationStatus.EDIT);
            new PageCache(showParameter.getPageId()).put(ACTIVITY_LOCK_KEY, String.valueOf(id));
        } else {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        view.showForm(showParameter);
    }

    /**
     * Submits the activities synchronously; handleConsentTask also takes this path when not
     * asynchronous.
     */
    @Override
    public void activityCommit(List<Long> ids) {
        IHomToHrcsAppService.getInstance().consentTask(ids);
    }

    /**
     * Locks the rows selected in the list all or nothing, and names the conflicting bills under
     * operateName.
     */
    @Override
    public boolean getBatchLock(IListView view, String operateName) {
        return requireLocks(view, getOperateIds(view), operateName);
    }

    /**
     * Checks every activity's taskstatus against the allowed statuses before anything is
     * submitted. For example, with only PROCESSING allowed, two selected activities in COMPLETED
     * produce one exception naming both onboarding bills joined by "、", and nothing is submitted.
     * Only when all pass is the batch submitted, either directly or, when isAsync, by caching the
     * ids under activityBodyIds and queuing the asynActivityCommit client callback.
     */
    @Override
    public void handleConsentTask(IFormView view, List<Long> ids, List<String> statuses, boolean isAsync) {
        DynamicObject[] activityInfos = getActivityInfo(ids);
        String notInStatus = Arrays.stream(activityInfos)
                .filter(info -> !statuses.contains(info.getString("activityins.taskstatus")))
                .map(info -> info.getString("onbrdid.name")).collect(Collectors.joining("、"));
        if (!notInStatus.isEmpty()) {
            throw new KDBizException(String.format(ResManager.loadKDString("%s的协作活动不是可提交的状态，不能提交。",
                    "ActivityCommonInfoService_1", "hr-hom-business"), notInStatus));
        }
        if (isAsync) {
            new HRPageCache(view).put("activityBodyIds", ids);
            view.addClientCallBack("asynActivityCommit", 0);
            return;
        }
        activityCommit(ids);
    }

    /**
     * 要操作的协作活动：列表为选中行，其他页面为页面的活动
     */
    private List<Long> getOperateIds(IFormView view) {
        // Selected primary keys are converted to Long one by one; outside a list the result is a
        // one-element list holding getActivityId's result, which is null when no ancestor page
        // carries an id.
        if (view instanceof IListView) {
            return Arrays.stream(((IListView) view).getSelectedRows().getPrimaryKeyValues())
                    .map(HOMObjectUtils::getLongValOfCustomParam).collect(Collectors.toList());
        }
        return Collections.singletonList(getActivityId(view));
    }

    /**
     * Tries to lock every id at once and keeps the locks only if all succeed. Example: ids 1, 2
     * and 3 where 2 is held elsewhere: the locks on 1 and 3 are released again, the tip names the
     * onboarding bill of activity 2, and false is returned, so showTransfer stops before opening
     * its dialog.
     */
    private boolean requireLocks(IFormView view, List<Long> ids, String operateName) {
        Map<Long, Boolean> locked = IHomDataMutexService.getInstance().batchRequire(ids, LOCK_ENTITY, LOCK_OPERATE);
        List<Long> lockedElsewhere = ids.stream().filter(id -> !locked.get(id)).collect(Collectors.toList());
        if (lockedElsewhere.isEmpty()) {
            return true;
        }
        List<Long> taken = new ArrayList<>(ids);
        taken.removeAll(lockedElsewhere);
        // Only the ids obtained by this call are released, never the one held by someone else.
        IHomDataMutexService.getInstance().batchRelease(taken, LOCK_ENTITY, LOCK_OPERATE);
        String names = Arrays.stream(getActivityInfo(lockedElsewhere)).map(info -> info.getString("onbrdid.name"))
                .collect(Collectors.joining("、"));
        view.showTipNotification(String.format(ResManager.loadKDString("%1$s的协作活动正在被处理，不能%2$s，请稍后重试。",
                "ActivityCommonInfoService_2", "hr-hom-business"), names, operateName));
        return false;
    }
}
