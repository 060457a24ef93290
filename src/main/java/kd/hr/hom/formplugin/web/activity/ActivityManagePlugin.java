/*
 * Runs the collaboration task page and its transfer flow. After binding, initTaskPlane puts the
 * page in view mode and decides from the task status and task switch whether saving is offered. It
 * then embeds the hom_activeinfotask form in the task container. A "donothing_tran" operation
 * opens a transfer dialog. closedCallBack then releases the collaboration lock, caches the chosen
 * person ids and, on confirmation, stamps the modifier, applies the transfer, releases the
 * onboarding lock and refreshes the page.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;

public class ActivityManagePlugin extends HRDataBaseEdit implements UploadListener {

    private static final String HOM_ACTIVEINFOTASK = "hom_activeinfotask";
    // 任务标签页面
    private static final String TASKPLANE = "taskplane";
    private static final String ACTIVITYINS_TASKSTATUS = "activityins.taskstatus";
    private static final String BAR_SAVEANDNEW = "bar_saveandnew";

    /**
     * The collaboration entry is loaded by the activity id taken from the view. The entry must
     * have an "activityins" reference, since its properties are read directly.
     */
    private void initTaskPlane() {
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(getView());
        getView().setStatus(OperationStatus.VIEW);

        // 通过实体id查信息，获取协作任务
        DynamicObject cooperation = ICooperationManageService.getInstance().queryCooperationById("id,onbrdid,activityins", entryId);
        DynamicObject activityIns = cooperation.getDynamicObject("activityins");

        boolean activityIsCompleted = ActivityStatusEnum.COMPLETED.getValue().equals(cooperation.getString(ACTIVITYINS_TASKSTATUS)) ? true : false;

        // The task counts as an SSC service-node task only when the instance has a "taskswitch"
        // property whose value equals ActivityinsTaskSwitchEnum.STR_THREE. The property check
        // avoids reading a field the instance does not have.
        boolean activityIsSscTask = activityIns.containsProperty("taskswitch")
                && ActivityinsTaskSwitchEnum.STR_THREE.getValue().equals(activityIns.getString("taskswitch")) ? true : false;

        // 协作任务已结束或者是SSC服务节点任务单，不允许保存
        this.getView().setVisible(!activityIsCompleted && !activityIsSscTask, new String[]{BAR_SAVEANDNEW});

        // Stores the raw task status in the page cache under "taskstatus" for later reads within
        // this page.
        getView().getPageCache().put("taskstatus", cooperation.getString(ACTIVITYINS_TASKSTATUS));
        // 附件面板设置不可编辑
        getView().setEnable(Boolean.FALSE, new String[]{"attachmentpanelap"});
        // The task form opens in edit status inside "taskplane", keyed by the same entry id. The
        // surrounding task panel is then disabled.
        BaseShowParameter formShowParameter = new BaseShowParameter();
        // 任务页面显示在 TaskPlane 上
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(TASKPLANE);
        formShowParameter.setFormId(HOM_ACTIVEINFOTASK);
        formShowParameter.setSendToClient(true);
        formShowParameter.setPkId(entryId);
        getView().showForm(formShowParameter);
        getView().setEnable(Boolean.FALSE, new String[]{"taskpanelap"});
    }

    /**
     * 界面操作事件后
     * @param eventArgs 事件源
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String operateKey = eventArgs.getOperateKey();
        if ("donothing_tran".equals(operateKey)) {
            doTransfer(eventArgs);
        }
    }

    /**
     * The dialog opens when there is no operation result or the result succeeded. A failed result
     * stops here. Its close returns to closedCallBack with the action id "transfer_callback".
     */
    private void doTransfer(AfterDoOperationEventArgs event) {
        if (!HRObjectUtils.isEmpty(event.getOperationResult()) && !event.getOperationResult().isSuccess()) {
            return;
        }
        IActivityCommonInfoService.getInstance().showTransfer(this.getView(), this,
                "transfer_callback",
                "hom_activitytransfer");
    }

    private void release(String dataId, String entityName, String operKey) {
        // 解锁
        IHomDataMutexService.getInstance().release(dataId, entityName, operKey);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The collaboration lock on hom_collaborationdetail is released for every closed child
        // form, whatever its action id.
        super.closedCallBack(closedCallBackEvent);
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(getView());
        release(String.valueOf(entryId), "hom_collaborationdetail", "donothing_tran");
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "transfer_callback")
                && closedCallBackEvent.getReturnData() != null) {
            // 将人员信息id缓存
            Map<String, Object> resultMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
            HRPageCache parentCache = new HRPageCache(this.getView());
            // The person ids from the dialog are cached under "personid". When the dialog returns
            // none, an empty list is cached.
            List<Long> userIds = resultMap.get("cachepersonid") != null
                    ? (List<Long>) resultMap.get("cachepersonid") : new ArrayList<>();
            parentCache.put("personid", userIds);
            resultMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // Only an "operation" value of "determine" goes on to apply the transfer. A missing or
            // other value stops after caching.
            if (Objects.isNull(resultMap.get("operation"))
                    || !"determine".equals(resultMap.get("operation"))) {
                return;
            }

            // The activity is reloaded and saved with the current user and time as modifier before
            // handleTransfer applies the returned data.
            DynamicObject dynamicObject = IActivityCommonInfoService.getInstance().getActivityDetail(entryId);
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", new Date());
            IActivityCommonInfoService.getInstance().updateDataOne(dynamicObject);
            IActivityCommonInfoService.getInstance().handleTransfer(this.getView(), resultMap);
            CommonService.releaseLockWithOnbrdBill(entryId, "KEY_DATAMUTEX_ACTIVITY",
                    "hom_activebase", "donothing_tran", getView());
            // After the transfer is applied and the lock released, the page is refreshed and the
            // form action is sent so the client shows the new state.
            IFormView iFormView = this.getView();
            iFormView.invokeOperation("refresh");
            iFormView.sendFormAction(iFormView);
        }
    }

    /**
     * Builds the task plane after the base binding, so the page status and visibility set there
     * apply to the bound page.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initTaskPlane();
    }

}
