/*
 * Runs the termination dialog. The user picks a termination type, a reason limited to that type
 * and remarks, then confirms for the bills whose ids arrive in the breakup_onbrd_person_ids custom
 * parameter. Before the click proceeds, beforeClick checks permission, validates the bills and
 * briefly takes mutex locks on all of them to find busy ones, releasing whatever it acquired;
 * errors or busy bills cancel the click. click then calls the termination service, returns the
 * confirm key to the parent, refreshes a parent list and closes. The reason field starts disabled
 * and is cleared or enabled as the type changes.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.onbrd.IOnbrdBreakupAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.sdk.hr.common.entity.ValidResult;
import kd.sdk.hr.common.enums.TipTypeEnum;

/**
 * 入职终止单据编辑插件
 *
 */
public class OnbrdBreakupEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(OnbrdBreakupEdit.class);
    @Override
    public void registerListener(EventObject eventObject) {
        // The cast assumes breakupreason is a basedata field; this plugin becomes its F7 listener
        // so beforeF7Select can filter the reason list.
        super.registerListener(eventObject);
        addClickListeners(new String[]{"btn_confirm"});
        BasedataEdit basedataEdit = (BasedataEdit) this.getView().getControl("breakupreason");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Other F7 fields open with their default lists.
        if (!HRStringUtils.equals("breakupreason", event.getProperty().getName()))
            return;// 选择控件非入职终止原因，直接返回
        FormShowParameter formShowParameter = event.getFormShowParameter();
        ListShowParameter showParameter = (ListShowParameter) formShowParameter;
        IDataModel dataModel = this.getModel();
        DynamicObject breakupTypeDy = dataModel.getDataEntity().getDynamicObject("breakuptype");
        // With no type chosen, no type filter is added and every reason is listed.
        if (!HRObjectUtils.isEmpty(breakupTypeDy)) {
            long breakupTypeId = breakupTypeDy.getLong("id");
            QFilter typeFilter = new QFilter("breakuptype", "=", breakupTypeId);
            showParameter.getListFilterParameter().getQFilters().add(typeFilter);
        }
        DynamicObject breakupReasonDynamicObject = dataModel.getDataEntity().getDynamicObject("breakupreason");
        // The reason already selected is excluded, so the list offers only other reasons.
        if (!HRObjectUtils.isEmpty(breakupReasonDynamicObject)){
            long breakupReasonId = breakupReasonDynamicObject.getLong("id");
            QFilter reasonFilter =  new QFilter("id", "!=", breakupReasonId);
            showParameter.getListFilterParameter().getQFilters().add(reasonFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String name = propertyChangedArgs.getProperty().getName();
        //入职终止类型 变化，强清入职终止原因
        if (HRStringUtils.equals("breakuptype", name)) {
            // Only the first entry of the change set is read.
            Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
            Object oldValue = propertyChangedArgs.getChangeSet()[0].getOldValue();
            DynamicObject breakupTypeDy = this.getModel().getDataEntity().getDynamicObject("breakuptype");
            // Clearing the type also clears the reason and locks it, because reasons are filtered
            // by type.
            if(HRObjectUtils.isEmpty(breakupTypeDy)){
                this.getModel().setValue("breakupreason", null);
                this.getView().setEnable(false, new String[]{"breakupreason"});
                return;
            }
            // The reason is cleared only on a real change, then enabled for any chosen type.
            if(!newValue.equals(oldValue)) {
                this.getModel().setValue("breakupreason", null);
            }
            this.getView().setEnable(true, new String[]{"breakupreason"});
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 默认锁定“入职终止原因”
        this.getView().setEnable(false, "breakupreason");
        // With no ids, the label keeps its default text.
        List<Long> personIds = this.getView().getFormShowParameter().getCustomParam("breakup_onbrd_person_ids");
        if (CollectionUtils.isEmpty(personIds)) {
            return;
        }
        int personCount = personIds.size();
        // 入职终止人员提示语
        if (personCount > 1) {
            String labelTips = String.format(Locale.ROOT, ResManager.loadKDString("终止入职后，所选入职人员（%s人）的入职流程将全部终止，且不可撤销。",
                    "OnbrdBreakupEdit_2", "hr-hom-formplugin", new Object[0]), personCount);
            Label lblMsgText = this.getView().getControl("label_tips");
            lblMsgText.setText(labelTips);
        }
    }

    /**
     * 单据表单界面按钮点击的拦截事件
     *
     * @param beforeClickEvent
     */
    @Override
    public void beforeClick(BeforeClickEvent beforeClickEvent) {
        super.beforeClick(beforeClickEvent);
        Object object = beforeClickEvent.getSource();
        if (!(object instanceof Button)) {
            return;
        }
        Button button = (Button) object;
        String key = button.getKey();
        // 点击按钮【确认】
        if ("btn_confirm".equals(key)) {
            // 校验入职终止权限
            boolean checkPermResult = IOnbrdCommonAppService.getInstance().checkPermissionAndShowTips(
                    "hom_personwaitonbrd", "24IKE4ZWX1B7", this.getView());
            // A failed check cancels the click, so click never runs the termination.
            if (!checkPermResult) {
                beforeClickEvent.setCancel(true);
                return;
            }
            // 获取打开入职终止页面传入的单据主键ID
            List<Object> breakupOnbrdBillIds = this.getView().getFormShowParameter()
                    .getCustomParam("breakup_onbrd_person_ids");
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // 调用入职终止校验方法，返回提示类型为 WARNING/ERROR 的 ValidResult
            Map<Long, ValidResult> validBreakupResult = IOnbrdBreakupAppService
                    .getInstance().validateBreakupData(breakupOnbrdBillIds, dataEntity);
            // An empty or null result means nothing to report, and control goes straight to
            // locking.
            if (!CollectionUtils.isEmpty(validBreakupResult)) {
                List<ValidResult> errors = validBreakupResult.values().stream().filter(
                        validResult -> TipTypeEnum.ERROR.getName().equals(validResult.getTipType())).collect(Collectors.toList());
                // Errors take precedence over warnings; only the first error message is shown
                // before the click is cancelled.
                if (!CollectionUtils.isEmpty(errors)) {
                    this.getView().showErrorNotification(errors.get(0).getMessage());
                    beforeClickEvent.setCancel(true);
                    return;
                }
                List<ValidResult> warns = validBreakupResult.values().stream().filter(
                        validResult -> TipTypeEnum.WARNING.getName().equals(validResult.getTipType())).collect(Collectors.toList());
                // A warning shows a tip and returns without cancelling, so click still runs and
                // the lock check below is skipped.
                if (!CollectionUtils.isEmpty(warns)) {
                    this.getView().showTipNotification(warns.get(0).getMessage());
                    return;
                }
            }
            // 批量锁单操作
            List<Long> onbrdBillIds = breakupOnbrdBillIds.stream().map(breakupId -> Long.parseLong(breakupId.toString())).collect(Collectors.toList());
            IHomDataMutexService homDataMutexService = IHomDataMutexService.getInstance();
            // The result maps each bill id to whether its lock was acquired; the ids are split
            // into failed and acquired lists below.
            Map<Long, Boolean> batchRequireResult = homDataMutexService.batchRequire(onbrdBillIds,"hom_onbrdinfo", "breakup");
            List<Long> failLockIds = batchRequireResult.entrySet().stream().filter(entry -> !entry.getValue()).map(Map.Entry::getKey).collect(Collectors.toList());
            List<Long> successLockIds = batchRequireResult.entrySet().stream().filter(entry->entry.getValue()).map(Map.Entry::getKey).collect(Collectors.toList());
            // The finally block releases every acquired lock whether or not the click is
            // cancelled, so locks are held only for this check and not while click runs.
            try {
                //锁失败进行提示并终止操作
                if(!CollectionUtils.isEmpty(failLockIds)){
                    IOnbrdCommonAppService.getInstance().showMutexMsgWithOnbrdBill(this.getView(),failLockIds, ResManager.loadKDString("终止入职", "OnbrdBreakupEdit_15", "hr-hom-formplugin", new Object[0]));
                    beforeClickEvent.setCancel(true);
                    return;
                }
            } finally {
                homDataMutexService.batchRelease(successLockIds, "hom_onbrdinfo", "breakup");
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Object object = evt.getSource();
        if (!(object instanceof Button)) {
            return;
        }
        Button button = (Button) object;
        String key = button.getKey();
        // 点击按钮【确认】
        if ("btn_confirm".equals(key)) {
            // 1、获取入职终止类型、原因、备注及传入的单据主键ID
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // Type, reason and remarks come from the dialog's own model, and the bill ids from the
            // show parameter.
            DynamicObject breakupType = dataEntity.getDynamicObject("breakuptype");
            DynamicObject breakupReason = dataEntity.getDynamicObject("breakupreason");
            String breakupRemarks = dataEntity.getString("breakupremarks");
            List<Object> breakupOnbrdBillIds = this.getView().getFormShowParameter()
                    .getCustomParam("breakup_onbrd_person_ids");
            // 2、调用入职终止服务
            IFormView parentView = getView().getParentView();
            // The dialog itself is passed to the service only when opened from a list; from a bill
            // form the service receives null.
            OnbrdBreakupEdit edit = parentView instanceof IListView ? this : null;
            logger.info("before breakupOnBrd");
            IOnbrdBreakupAppService.getInstance().doSomethingsWithBreakup(breakupOnbrdBillIds, breakupType, breakupReason, breakupRemarks, edit);
            logger.info("after breakupOnBrd");
            // 3、关闭当前页面，入职终止原因界面
            Map<String, String> result = new HashMap<>();
            result.put("breakup_opkey", key);
            this.getView().returnDataToParent(result);
            // 列表界面刷新
            if (parentView instanceof IListView) {
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }
            this.getView().close();
        }
    }
}
