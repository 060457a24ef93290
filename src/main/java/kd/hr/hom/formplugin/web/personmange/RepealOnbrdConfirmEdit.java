/*
 * Lets a user withdraw one onboarding bill after choosing a repeal type, a reason and remarks. The
 * reason lookup stays disabled until a type is chosen, and it is filtered to that type.
 * afterDoOperation reacts only to a successful "confirm" operation. It checks permission, loads
 * and validates the bill, then locks it. With the lock held it ends the shared tasks, rolls back
 * data and records the breakup, then hands an RPC call to a background pool. It then releases the
 * lock, refreshes the parent list and closes the form. Any failed step shows an error and stops
 * the chain.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdBreakupAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.onbrd.IRepealOnbrdConfirmService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.hpfs.IHpfsDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.DataDiv;

/**
 * @Description 入职申请撤回插件
 */
public class RepealOnbrdConfirmEdit extends HRDataBaseEdit implements BeforeF7SelectListener{
   private static final Log logger = LogFactory.getLog(OnbrdBreakupEdit.class);
    /**
     * Static pool shared by every instance of this form; it runs the post-confirm RPC call off the
     * request thread.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("RepealOnbrdConfirmEdit", 5, 1000);
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{"btn_confirm"});
        // 注册F7下拉列表事件
        BasedataEdit reasonBasedataEdit = this.getView().getControl("repealreason");
        BasedataEdit typeBasedataEdit = this.getView().getControl("repealtype");
        typeBasedataEdit.addBeforeF7SelectListener(this);
        reasonBasedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        // The repeal type lookup only gets a caption; it is not filtered.
        if(HRStringUtils.equals("repealtype",event.getProperty().getName())) {
            showParameter.setCaption(ResManager.loadKDString("撤回类型","RepealOnbrdConfirmEdit_0","hr-hom-formplugin",new Object[0]));
            return;
        }
        IDataModel dataModel = getModel();
        DynamicObject repealTypeDy = dataModel.getDataEntity().getDynamicObject("repealtype");
        if(!Objects.isNull(repealTypeDy)) {
            long repealTypeId = repealTypeDy.getLong("id");
            // Reasons are limited to those whose breakuptype equals the chosen type's id; with no
            // type chosen no type filter is added.
            QFilter typeFilter = new QFilter("breakuptype","=",repealTypeId);
            showParameter.getListFilterParameter().getQFilters().add(typeFilter);
        }
        DynamicObject repealReasonDy = dataModel.getDataEntity().getDynamicObject("repealreason");
        if(!Objects.isNull(repealReasonDy)) {
            long repealReasonId = repealReasonDy.getLong("id");
            // The reason already selected is left out of the list, so the lookup only offers other
            // reasons.
            QFilter reasonFilter = new QFilter("id","!=",repealReasonId);
            showParameter.getListFilterParameter().getQFilters().add(reasonFilter);
        }
        showParameter.setCaption(ResManager.loadKDString("撤回原因","RepealOnbrdConfirmEdit_1","hr-hom-formplugin",new Object[0]));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs){
        String name =propertyChangedArgs.getProperty().getName();
        if(HRStringUtils.equals("repealtype", name)) {
            Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
            Object oldValue = propertyChangedArgs.getChangeSet()[0].getOldValue();
            DynamicObject repealTypeDy = getModel().getDataEntity().getDynamicObject("repealtype");
            // Clearing the type also clears and locks the reason, because reasons are filtered by
            // type.
            if (HRObjectUtils.isEmpty(repealTypeDy)) {
                getModel().setValue("repealreason", null);
                this.getView().setEnable(Boolean.FALSE, "repealreason");
                return;
            }
            // Choosing a different type invalidates the current reason; re-selecting the same type
            // keeps it.
            if (!newValue.equals(oldValue)) {
                getModel().setValue("repealreason", null);
            }
            this.getView().setEnable(Boolean.TRUE, "repealreason");
       }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The reason starts disabled; propertyChanged enables it once a repeal type is set.
        this.getView().setEnable(Boolean.FALSE, "repealreason");
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Only a successful confirm goes on; other operations and failed results leave the form as
        // it is.
        if (HRStringUtils.equals("confirm", args.getOperateKey())&& null != operationResult && operationResult.isSuccess()){
            boolean checkPermResult = IOnbrdCommonAppService.getInstance().checkPermissionAndShowTips("hom_personhasonbrd", "03LX7W=NY=F2", getView());
            if (!checkPermResult) {
                return;
            }
            // The "id" custom parameter is the onboarding bill id; the same single-element list is
            // reused for locking, task termination and breakup.
            Long onbrdBillId = getView().getFormShowParameter().getCustomParam("id");
            List<Long> onbrdIds = Collections.singletonList(onbrdBillId);
            DynamicObject[] onbrdBills = queryOnbrdBill(onbrdIds);
            DynamicObject onbrdBill = onbrdBills[0];
            logger.info("###RepealOnbrdConfirmEdit.afterDoOperation validStatusAndProcessBill");
            // Validation runs before any lock is taken, and only its first error message is shown.
            DataDiv<DynamicObject> dataDiv = IRepealOnbrdConfirmService.getInstance().validStatusAndProcessBill(onbrdBill);
            if (dataDiv.hasErrMsg()) {
                getView().showErrorNotification(dataDiv.getFirstErrMsg());
                return;
            }
            // The repeal fields are read once here and passed to the breakup step inside the
            // locked section.
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject repealType = dataEntity.getDynamicObject("repealtype");
            DynamicObject repealReason = dataEntity.getDynamicObject("repealreason");
            String repealRemarks = dataEntity.getString("repealremarks");
            // 锁定数据
            IHomDataMutexService homDataMutexService = IHomDataMutexService.getInstance();
            // batchRequire returns, for each id, whether its lock was taken; e.g. {101=false}
            // gives failLockIds [101] and an empty successLockIds, so the finally block releases
            // nothing.
            Map<Long, Boolean> batchRequireResult = homDataMutexService.batchRequire(onbrdIds, "hom_onbrdinfo", "hom_repealonbrdconfirm");
            List<Long> failLockIds = batchRequireResult.entrySet().stream().filter(entry -> !entry.getValue().booleanValue()).map(Map.Entry::getKey).collect(Collectors.toList());
            List<Long> successLockIds = batchRequireResult.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());

            IFormView parentView = getView().getParentView();
            // Every return inside the try still releases the locks that were taken; the parent
            // refresh and close after the block run only when no step returned early.
            try {
                if (!CollectionUtils.isEmpty(failLockIds)) {
                    IOnbrdCommonAppService.getInstance().showMutexMsgWithOnbrdBill(getView(), failLockIds,
                            ResManager.loadKDString("入职撤回", "RepealOnbrdConfirmEdit_2","hr-hom-formplugin", new Object[0]));
                    return;
                }
                // When validation put an employee id in the context, that employee's current
                // department-employment record is added for the later RPC call.
                Object employeeId = dataDiv.getContextParam("employeeId");
                if (!HRObjectUtils.isEmpty(employeeId)) {
                    dataDiv.addContextParam("depempInfo", this.getHrpiDepempByEmployeeId((Long) employeeId));
                }
                long billId = onbrdBill.getLong("id");
                long chgActionId = onbrdBill.getLong("affaction.id");
                String billNo = onbrdBill.getString("billno");
                logger.info("###RepealOnbrdConfirmEdit after baterminateOrDeleteTask");
                Map<String, Object> terminateResult = IHomToHrcsAppService.getInstance().terminateOrDeleteTask(onbrdIds);
                // The chain goes on only when the result's "success" entry equals the string
                // "true".
                if (!Boolean.TRUE.toString().equals(terminateResult.get("success"))) {
                    getView().showErrorNotification(ResManager.loadKDString(
                                    "部分数据入职撤回失败，原因是该入职流程中存在共享任务终止失败，请稍后重试。", "RepealOnbrdConfirmEdit_7","hr-hom-formplugin", new Object[0]));
                    return;
                }
                logger.info("###RepealOnbrdConfirmEdit.afterDoOperation dataRollback");
                // dataRollback reports failure through a non-empty message, which is replaced by a
                // generic error for the user.
                String msg = IHpfsDataDomainService.getInstance().dataRollback(billId, chgActionId, billNo);
                if (HRStringUtils.isNotEmpty(msg)) {
                    getView().showErrorNotification(
                            ResManager.loadKDString("撤回失败。", "RepealOnbrdConfirmEdit_6","hr-hom-formplugin", new Object[0]));
                    return;
                }
                logger.info("###RepealOnbrdConfirmEdit before doSomethingsWithBreakup");
                IOnbrdBreakupAppService.getInstance().doSomethingsWithBreakup(Collections.singletonList(onbrdBillId), repealType, repealReason, repealRemarks, null);
                logger.info("###RepealOnbrdConfirmEdit after doSomethingsWithBreakup");
                // The RPC call runs with the current request context and is not awaited, so the
                // locks are released and the form closes whatever its outcome.
                THREAD_POOL.execute(() -> IRepealOnbrdConfirmService.getInstance().callRpcService(dataDiv), RequestContext.getOrCreate());
            } finally {
                homDataMutexService.batchRelease(successLockIds, "hom_onbrdinfo", "hom_repealonbrdconfirm");
            }

            // A list parent is told of the success and refreshed; the form closes either way.
            if(parentView instanceof IListView){
                String desc = ResManager.loadKDString("操作成功","RepealOnbrdConfirmEdit_4","hr-hom-formplugin",new Object[0]);
                parentView.showSuccessNotification(desc);
                parentView.invokeOperation("refresh");
                this.getView().sendFormAction(parentView);
            }
            this.getView().close();
        }
    }

    /**
     * 查询人员信息员工关系
     *
     * @param employeeId 员工 ID
     * @return 人员信息任职经历 DynamicObject
     */
    private DynamicObject getHrpiDepempByEmployeeId(Long employeeId) {
        // Matches only the current version with businessstatus "1" for the employee, and returns
        // the first match or null when there is none.
        QFilter qFilter = new QFilter("employee_id", "=", employeeId);
        qFilter.and("iscurrentversion", "=", "1");
        qFilter.and("businessstatus", "=", "1");
        DynamicObject[] depemps = IHomToHrpiAppService.getInstance().listFieldsFilterInfo("id,cmpemp,person", qFilter, "hrpi_depemp");
        if (HRArrayUtils.isEmpty(depemps)) {
            return null;
        }
        return depemps[0];
    }

    /**
     * 查询入职档案
     *
     * @param ids 入职档案 id 集合
     * @return 入职档案
     */
    private DynamicObject[] queryOnbrdBill(List<Long> ids) {
        // billno and affaction.id are read later for the data rollback, and id is read for the
        // bill id.
        String selectProperties = String.join(",", "id", "billno", "enrollstatus", "synchstatus", "candidate","affaction.id","affrecord", "laborrelstatus");
        QFilter qFilter = new QFilter("id", "in", ids);
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(selectProperties, qFilter.toArray());
    }

}
