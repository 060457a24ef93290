/*
 * Drives the approval form for a collected-information record: the pass, reject and fail buttons
 * run donothing operations, and afterDoOperation acts only when one of them succeeds. Pass closes
 * the form and refreshes or notifies the parent, reject opens a reject dialog, and fail opens a
 * fail dialog. A pass is held back by an OK/Cancel confirm when the page cache holds a non-empty
 * approveList; confirming stores approvepass_yes in the cache and invokes the operation again, so
 * the gate lets it through. The fail dialog's return data arrives in closedCallBack, which logs
 * the remark, marks the record FAIL, sends a message and consents the INFOAUDIT task. When
 * SSCCommonUtil.showParameterAppIdIsHstc matches the view, pass and fail hand a result map to the
 * parent and close instead of refreshing it.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectApproveLogService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * 等待审批操作配置
 */
public class CollectApprovingPlugin extends HRCoreBaseBillEdit {

    /**
     * Operation keys that afterDoOperation maps to approvePass, approveReject and approveFail; the
     * pass and fail keys are also sent back as opkey in the map returned to a parent.
     */
    private static final String OP_DONOTHING_APPROVEPASS = "donothing_approvepass";
    private static final String OP_DONOTHING_APPROVEREJECT = "donothing_approvereject";
    private static final String OP_DONOTHING_APPROVEFAIL = "donothing_approvefail";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The same four keys are registered for control clicks and toolbar item clicks, so
        // beforeItemClick also receives bar_close.
        addClickListeners("approvepass", "approvereject", "approvefail", "bar_close");
        addItemClickListeners("approvepass", "approvereject", "approvefail", "bar_close");
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Sets the approve custom parameter to "1" on this form's own show parameter before any
        // field is bound.
        getView().getFormShowParameter().setCustomParam("approve", "1");
    }

    /**
     * 点击关闭后不需要弹出页面离开提醒
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("bar_close".equals(itemKey)) {
            // Only the close item clears the dirty flag; other items pass through and the event is
            // never cancelled here.
            getModel().setDataChanged(false);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the yes answer to the pass confirmation goes on; Cancel leaves the first invocation
        // cancelled and the cache unchanged.
        if ("approvepass".equals(messageBoxClosedEvent.getCallBackId()) && "yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            // The flag is written before the operation is invoked again; without it
            // beforeDoOperation would find approveList once more and show the confirm again
            // instead of running the pass.
            getView().getPageCache().put("approvepass_yes", "true");
            getView().invokeOperation(OP_DONOTHING_APPROVEPASS);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();

        // When isCanOperate returns true, an error is shown and the operation is cancelled, but
        // the method does not return, so the pass-confirmation check below still runs.
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isCanOperate(this.getModel().getDataEntity().getLong("onboard.id"));
        if(isEnroll){
            getView().showErrorNotification(ResManager.loadKDString("该待入职人员入职流程已结束，请核对入职状态。", "CollectActivityPlugin_0", "hr-hom-formplugin", new Object[0]));
            args.setCancel(true);
        }

        // Example: approveList is "x" and approvepass_yes is absent, so the confirm is shown and
        // the operation is cancelled; after OK, approvepass_yes is "true" and the second
        // invocation skips this block.
        if (OP_DONOTHING_APPROVEPASS.equals(opKey) && !Boolean.TRUE.toString().equals(getView().getPageCache().get("approvepass_yes"))) {
            String approveStr = getView().getPageCache().get("approveList");
            if (HRStringUtils.isNotEmpty(approveStr)) {
                String desc = ResManager.loadKDString("检测到有标记需要驳回的信息，请确认审核通过？", "CollectApprovingPlugin_1", "hr-hom-formplugin", new Object[0]);
                getView().showConfirm(desc, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("approvepass"));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Reset before the result check, so even a failed operation leaves no leave-page prompt.
        getModel().setDataChanged(false);
        // A null or failed operation result stops here, so none of the follow-up actions run.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        Map<String, Runnable> map = Maps.newHashMapWithExpectedSize(3);
        map.put(OP_DONOTHING_APPROVEPASS, this::approvePass);
        map.put(OP_DONOTHING_APPROVEREJECT, this::approveReject);
        map.put(OP_DONOTHING_APPROVEFAIL, this::approveFail);
        // Any other operation key falls to an empty Runnable and triggers nothing more.
        map.getOrDefault(args.getOperateKey(), () -> {
        }).run();
    }

    /**
     * 资料审核通过操作
     */
    private void approvePass() {
        // The notification is shown before either branch, so it appears both when returning to a
        // parent and when closing normally.
        String desc = ResManager.loadKDString("操作成功", "CollectApprovingPlugin_2", "hr-hom-formplugin", new Object[0]);
        this.getView().showSuccessNotification(desc);
        // In this branch the parent receives opkey and success and is not refreshed.
        if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
            Map<String, Object> result = new HashMap<>();
            result.put("opkey", OP_DONOTHING_APPROVEPASS);
            result.put("success", "true");
            getView().returnDataToParent(result);
            this.getView().close();
            return;
        }
        // Closes through the close operation, then refreshes the parent.
        getView().invokeOperation("close");
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            // The parent's refresh is issued on another view, so sendFormAction forwards that
            // view's actions through this view's response.
            parentView.invokeOperation("refresh");
            getView().sendFormAction(parentView);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // A closed dialog with no return data does nothing, whatever its action id.
        if (Objects.isNull(closedCallBackEvent.getReturnData())) {
            return;
        }
        // 审核不通过
        if ("approvefail".equals(closedCallBackEvent.getActionId())) {
            // The return data is cast to DynamicObject, so the fail dialog must return one that
            // carries a remark field.
            DynamicObject returnData = (DynamicObject) closedCallBackEvent.getReturnData();
            String remark = returnData.getString("remark");
            ICollectApproveLogService iCollectApproveLogService = ServiceFactory.getService(ICollectApproveLogService.class);
            iCollectApproveLogService.approveFailCollectLog(this.getModel().getDataEntity().getLong("id"), remark);

            // The record is read again by primary key instead of using the form model; then
            // status, modifier and time are set and the record is saved.
            DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", this.getModel().getDataEntity().getLong("id"));
            dynamicObject.set("approvestatus", CollectApproveStatusEnum.FAIL.getStatus());
            dynamicObject.set("approvemodifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("approvemodifytime", new Date());
            HomCommonRepository.updateDynamicObject("hom_collect", dynamicObject);

            ISendMessageService iSendMessageService = ServiceFactory.getService(ISendMessageService.class);
            // The saved record is passed to the message service under the fail scene, then the
            // INFOAUDIT task is consented for the record's onboard id.
            iSendMessageService.sendMessageNew(dynamicObject, RuleEngineSceneNumberEnum.COLLECT_APPROVE_FAIL);
            IActivityDomainService.getInstance().batchConsentTask(Collections.singletonList(dynamicObject.getLong("onboard.id")), ActivityNumberEnum.INFOAUDIT);
            // Cleared again after the save, so closing raises no unsaved-changes prompt.
            this.getModel().setDataChanged(false);
            if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
                Map<String, Object> result = new HashMap<>();
                result.put("opkey", OP_DONOTHING_APPROVEFAIL);
                result.put("success", "true");
                getView().returnDataToParent(result);
                this.getView().close();
                return;
            }
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.invokeOperation("refresh");
                getView().sendFormAction(parentView);
            }
            // On this path the parent is refreshed before the close, the reverse of the order in
            // approvePass.
            getView().invokeOperation("close");
        }
    }

    /**
     * 资料审核驳回操作
     */
    private void approveReject() {
        // The reject form is built by a strategy service looked up by name, with this page's id
        // passed as pageId; closedCallBack has no branch for its result.
        IBuildShowFormStrategyService service = (IBuildShowFormStrategyService) ServiceFactory.getService("BuildApproveRejectFormStrategy");
        Map<String, Object> params = new HashMap<>(2);
        params.put("pageId", getView().getPageId());
        FormShowParameter formShowParameter = service.buildFormShowParameter(this.getModel().getDataEntity().getLong("id"), params);
        getView().showForm(formShowParameter);
    }

    /**
     * 资料审核不通过操作
     */
    private void approveFail() {
        IBuildShowFormStrategyService service = (IBuildShowFormStrategyService) ServiceFactory.getService("BuildApproveFailFormStrategy");
        // Unlike the reject form, no extra parameters are passed (null); only the record id goes
        // to the strategy.
        FormShowParameter formShowParameter = service.buildFormShowParameter(this.getModel().getDataEntity().getLong("id"), null);
        getView().showForm(formShowParameter);
    }


}
