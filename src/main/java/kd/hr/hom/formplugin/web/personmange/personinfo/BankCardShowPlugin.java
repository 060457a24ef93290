/*
 * Shows one candidate bank card inside a panel of the parent list form and lets the user edit,
 * view or delete it. afterCreateNewData fills the name and bank labels and the account field from
 * the custom parameters the parent passed in. It lets any IBankCardService extension adjust the
 * model, then hides either the edit/delete group or the view group according to the onboarding
 * bill's enrolment. afterDoOperation handles successful button operations: edit and view recheck
 * that the record exists and open the modal edit form, while delete checks existence, takes a
 * "delete" lock, asks for confirmation and caches the record id. confirmCallBack reads that cached
 * id, deletes only on Yes and releases the lock on every answer.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.common.ApBuildUtils;
import kd.hr.hom.formplugin.web.base.HcfDataBaseEdit;
import kd.sdk.hr.hom.business.personinfo.IBankCardService;

/**
 * hom-bankcard显示插件
 */
public class BankCardShowPlugin extends HcfDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(CanFamilyShowPlugin.class);
    /**
     * Operate keys compared in afterDoOperation; the two container keys below are the groups
     * switched off in isEnrolled.
     */
    private static final String BTN_EDIT= "btn_edit";
    private static final String BTN_DEL= "btn_del";
    private static final String BTN_VIEW= "btn_view";
    private static final String EDITANDDELETEAP = "editanddeleteap";
    private static final String VIEWAP = "viewap";

    @Override
    public void afterCreateNewData(EventObject e) {
        // BankCardViewPlugin supplies these parameters: name, account, bankdeposit (an empty
        // string when the card has no bank), plus id (the card id), candidateid and onbrdid.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String,Object> customParamsmap = showParameter.getCustomParams();
        ApBuildUtils.setLabelData(this.getView(),"bankdeposit",(String) customParamsmap.get("bankdeposit"));
        getModel().setValue("account", customParamsmap.get("account"));
        // 动态属性
        final HRPluginProxy<IBankCardService> hrPluginProxySdk = HRPlugInProxyFactory.create(null, IBankCardService.class, "kd.sdk.hr.hom.business.personinfo.IBankCardService", null);
        hrPluginProxySdk.callReplace(plugin -> {
            plugin.setViewModel(this.getView().getModel(),customParamsmap);
            return null;
        });
        ApBuildUtils.setLabelData(this.getView(),"name",(String) customParamsmap.get("name"));
        // 入职单，是否录用执行
        this.isEnrolled(customParamsmap.get("onbrdid"));
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args){
        super.afterDoOperation(args);
        // A missing or failed operation result ends here, so a cancelled or rejected button
        // operation opens nothing.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess())
            return;
        FormOperate source=(FormOperate)args.getSource();
        if (BTN_EDIT.equals(source.getOperateKey())) {
            // Users without edit permission on hom_bankcard_show still get the form, but in VIEW
            // status.
            final IOnbrdCommonAppService iOnbrdCommonAppService = IOnbrdCommonAppService.getInstance();
            final String appId =this.getView().getFormShowParameter().getAppId();
            // 编辑权限
            final boolean editPermission = iOnbrdCommonAppService.checkPermission("hom_bankcard_show", "4715a0df000000ac", appId);
            // 操作状态
            OperationStatus operationStatus = null;
            // 无编辑权限时以查看方式打开
            if (editPermission)
                operationStatus = OperationStatus.EDIT;
            else
                operationStatus =  OperationStatus.VIEW;
            // 跳转编辑页面
            this.editBankPage(operationStatus);
        }
        if(BTN_DEL.equals(source.getOperateKey())){
            // The card id is passed on as a string here, and delBankPage parses it back with
            // Long.valueOf.
            final String id =this.getView().getFormShowParameter().getCustomParam("id").toString();
            delBankPage(id);
        }
        if(BTN_VIEW.equals(source.getOperateKey())){
            // 跳转编辑页面
            this.editBankPage(OperationStatus.VIEW);
        }
    }

    /**
     * 编辑画面 是否录用：执行
     */
    private void isEnrolled(Object onbrd) {
        // Only a Long onbrdid is checked; null or any other type leaves both groups visible. An
        // enrolled bill keeps only the view group, and an unenrolled bill keeps only edit/delete.
        if (onbrd instanceof Long) {
            boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled((Long) onbrd);
            if (isEnroll) {
                getView().setVisible(Boolean.FALSE, new String[]{EDITANDDELETEAP});
            } else {
                getView().setVisible(Boolean.FALSE, new String[]{VIEWAP});
            }
        }
    }

    /**
     * Runs when the delete confirmation closes; only the BTN_DEL callback answered with Yes
     * deletes, any other answer leaves the record untouched and releases the delete lock.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // Both the callback id and the answer must match; a Cancel on the delete dialog falls to
        // the else branch.
        if (HRStringUtils.equals(actionId, BTN_DEL) && MessageBoxResult.Yes == resultValue) {
            IPageCache pageCache = getView().getService(IPageCache.class);
            // delBankPage put this id into the page cache when it showed the dialog.
            String canBankId = pageCache.get("canBankId");
            try {
                // Deletes the hcf_canbankcard row by id without history. The returned map carries
                // "success" and, on failure, "message".
                Map<String, Object> result =  IHomToHcfAppService.getInstance().deleteByIdNoHis(Long.valueOf(canBankId), "hcf_canbankcard");
                Boolean success = (Boolean)result.get("success");
                if (success) {
                    getView().showSuccessNotification(ResManager.loadKDString("删除成功！","CanFamilyEdit_2",
                            "hr-hom-formplugin"));
                    // The parent list is refreshed and the form action is sent to it, so the
                    // deleted card's panel disappears.
                    getView().getParentView().updateView();
                    getView().sendFormAction(getView().getParentView());
                }else{
                    getView().showErrorNotification((String)result.get("message"));
                }
            }finally {
                // Because this is in finally, the delete lock taken in delBankPage is released
                // even when the deletion throws.
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(canBankId), "hcf_canbankcard", "delete");
            }
        } else if (HRStringUtils.equals(actionId, BTN_DEL)) {
            IPageCache pageCache = getView().getService(IPageCache.class);
            // A cancelled confirmation only gives back the delete lock.
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(pageCache.get("canBankId")), "hcf_canbankcard", "delete");
        }
    }

    private void delBankPage(String id) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("candidateid"));
        // Existence is checked before any lock is taken, so a card deleted elsewhere produces just
        // a tip and leaves nothing locked.
        if(!checkDataIsExistById(Long.valueOf(id),candidateId)){
            String errMsg = ResManager.loadKDString(
                    "该条银行卡信息不存在或已被删除，请刷新页面。", "Bankcard_1", "hr-hom-formplugin");
            this.getView().showTipNotification(errMsg);
            return;
        }
        // If the delete lock cannot be taken, no confirmation is shown and nothing is cached.
        if(!this.getRequireLock("delete"))
            return;
        this.getView().showConfirm(ResManager.loadKDString("确认删除当前记录？", "CanFamilyEdit_1", "hr-hom-formplugin"),
                MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(BTN_DEL, this));
        IPageCache pageCache = getView().getService(IPageCache.class);
        // This cached id is the only link between the dialog and confirmCallBack, which reads
        // "canBankId".
        pageCache.put("canBankId",id);
    }

    /**
     * 验证数据是否存在
     */
    private boolean checkDataIsExistById(Long id,Long candidateId){
        // Looks up history rows of hcf_canbankcard for this id and candidate. A null or empty
        // collection counts as missing.
        DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, candidateId, "hcf_canbankcard");
        if (CollectionUtils.isEmpty(coll))
            return false;
        else
            return true;
    }
    /**
     * 跳转银行卡编辑页面
     */
    private void editBankPage(OperationStatus operationStatus) {
        // candidateid and id come from this form's parameters; here id is the card id, not the
        // bill id.
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("candidateid"));
        Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        if(!checkDataIsExistById(id,candidateId)){
            String errMsg = ResManager.loadKDString(
                    "该条银行卡信息不存在或已被删除，请刷新页面。", "Bankcard_1", "hr-hom-formplugin");
            this.getView().showTipNotification(errMsg);
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(operationStatus);
        // An EDIT request falls back to VIEW when the "modify" lock is held elsewhere. For
        // example, a user with edit permission opens read-only while another user is editing. VIEW
        // requests never take a lock.
        if (HRStringUtils.equals(OperationStatus.EDIT.name(), operationStatus.name())
                && !getRequireLock("modify"))
            formShowParameter.setStatus(OperationStatus.VIEW);
        // The onboarding bill id is forwarded so the edit form can tell which bill it belongs to.
        Long  onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        formShowParameter.setCustomParam("onbrdid", onbrdBillId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal); // 弹出方式：以模态对话框方式打开
        formShowParameter.setFormId("hom_bankcard_edit");
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam("id", id);
        formShowParameter.setCustomParam("hom_bankcard_show", "hom_bankcard_show");  //给编辑界面传递显示或者编辑的权限
        formShowParameter.setCaption(ResManager.loadKDString("银行卡信息", "Bankcard_0", "hr-hom-formplugin"));
        this.getView().showForm(formShowParameter);

    }

    /**
     * 对数据加锁
     */
    private boolean getRequireLock(String opKey) {
        // Locks are keyed by the card id and the hcf_canbankcard entity, with opKey "delete" or
        // "modify". The caller must release them; confirmCallBack does so for "delete".
        Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        return IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(this.getView(), id, "hcf_canbankcard",opKey);
    }
}
