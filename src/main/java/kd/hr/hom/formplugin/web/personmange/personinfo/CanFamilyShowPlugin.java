/*
 * Display card for one family member, filled from the custom parameters its parent passes in.
 * Extension services may add further display values. Visibility of the edit/delete and view panels
 * follows the enrollment state of the onboarding bill. After a successful button operation, edit
 * or view first checks that the record still exists. It then opens hom_canfamily_edit as a modal,
 * in EDIT status only when permission and the modify lock allow. Delete takes the delete lock and
 * stores the id in the page cache before confirmCallBack deletes the record. The delete lock is
 * released on every answer.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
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
import kd.hr.hom.business.application.extension.ICanFamilyService;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseEdit;

public class CanFamilyShowPlugin extends HcfDataBaseEdit {
    private static final Log logger = LogFactory.getLog(CanFamilyShowPlugin.class);
    private static final String BTN_EDIT = "btn_edit";
    private static final String BTN_DEL = "btn_del";
    private static final String CANFAMILYTITLE = "canfamilytitle";

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParamsmap = showParameter.getCustomParams();
        String msg = ResManager.loadKDString("家庭成员", "CanFamilyEdit_0", "hr-hom-formplugin", new Object[0]);
        IDataModel dataModel = this.getView().getModel();
        // familymembship arrives as display text; a cast failure occurs if it is not a String.
        String ship = (String)customParamsmap.get("familymembship");
        if (HRStringUtils.isEmpty(ship)) {
            dataModel.setValue("name", customParamsmap.get("name"));
        } else {
            // E.g. name "A" and membership "B" show as "A(B)"; an empty membership shows the name
            // alone.
            dataModel.setValue("name", customParamsmap.get("name") + "(" + customParamsmap.get("familymembship") + ")");
        }

        dataModel.setValue("mobilephone", customParamsmap.get("mobilephone"));
        dataModel.setValue("country", customParamsmap.get("country"));
        // Title is the localized label followed by the index parameter, so the second card gets
        // the label plus 2.
        dataModel.setValue("canfamilytitle", msg + customParamsmap.get("index"));
        HRPluginProxy<ICanFamilyService> hrPluginProxy = HRPlugInProxyFactory.create(null, ICanFamilyService.class, "", null);
        // The internal extension service runs first, then the SDK one; both receive the same model
        // and parameters to set extra display fields.
        hrPluginProxy.callReplace((canFamilyService) -> {
            canFamilyService.setViewModel(dataModel, customParamsmap);
            return null;
        });
        HRPluginProxy<kd.sdk.hr.hom.business.personinfo.ICanFamilyService> hrPluginProxySdk = HRPlugInProxyFactory.create(null, kd.sdk.hr.hom.business.personinfo.ICanFamilyService.class, "", null);
        hrPluginProxySdk.callReplace((canFamilyService) -> {
            canFamilyService.setViewModel(dataModel, customParamsmap);
            return null;
        });
        this.isEnrolled(customParamsmap.get("onbrdid"));
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Actions run only after a successful operation; the operation key picks the action.
        if (!HRObjectUtils.isEmpty(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            FormOperate operate = (FormOperate)args.getSource();
            if ("btn_edit".equals(operate.getOperateKey())) {
                String appId = this.getView().getFormShowParameter().getAppId();
                // EDIT is requested when either form grants the permission; with neither, the edit
                // button opens the form read-only.
                if (!IOnbrdCommonAppService.getInstance().checkPermission("hom_canfamily_show", "4715a0df000000ac", appId) && !IOnbrdCommonAppService.getInstance().checkPermission("hom_canfamily_view", "4715a0df000000ac", appId)) {
                    this.editCanFamilyPage(OperationStatus.VIEW);
                } else {
                    this.editCanFamilyPage(OperationStatus.EDIT);
                }
            }

            if ("btn_del".equals(operate.getOperateKey())) {
                // The id parameter must be present, since toString is called on it directly.
                this.delCanFamilyPage(this.getView().getFormShowParameter().getCustomParam("id").toString());
            }

            if ("btn_view".equals(operate.getOperateKey())) {
                this.editCanFamilyPage(OperationStatus.VIEW);
            }
        }

    }

    /**
     * Only a Long onbrd value is acted on; any other value leaves both panels visible. An enrolled
     * bill hides edit and delete, and a bill not yet enrolled hides view.
     */
    private void isEnrolled(Object onbrd) {
        if (onbrd instanceof Long) {
            boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled((Long)onbrd);
            if (isEnroll) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"editanddeleteap"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"viewap"});
            }
        }

    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The callback id is "btn_del" only for the confirm box opened in delCanFamilyPage.
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        if (HRStringUtils.equals(actionId, "btn_del") && MessageBoxResult.Yes == resultValue) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            // Reads the id that delCanFamilyPage cached, because the callback event carries no
            // record id.
            String canFamilyId = pageCache.get("canFamilyId");

            try {
                Map<String, Object> result = IHomToHcfAppService.getInstance().deleteById(Long.valueOf(canFamilyId), "hcf_canfamily");
                // The service reports the outcome in the map; on failure its "message" entry is
                // shown.
                Boolean success = (Boolean)result.get("success");
                if (success) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功！", "CanFamilyEdit_2", "hr-hom-formplugin", new Object[0]));
                    this.getView().getParentView().updateView();
                    // Refreshes the parent list so the deleted card disappears.
                    this.getView().sendFormAction(this.getView().getParentView());
                } else {
                    this.getView().showErrorNotification((String)result.get("message"));
                }
            } finally {
                // The finally block releases the delete lock even if deleteById throws.
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(canFamilyId), "hcf_canfamily", "delete");
            }
        } else if (HRStringUtils.equals(actionId, "btn_del")) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(pageCache.get("canFamilyId")), "hcf_canfamily", "delete");
        }

    }

    private void delCanFamilyPage(String id) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        // A record already removed elsewhere gives a tip instead of a lock attempt or
        // confirmation.
        if (!this.checkDataIsExistById(Long.valueOf(id), candidateId)) {
            String errMsg = ResManager.loadKDString("该家庭成员不存在或已被删除，请刷新页面。", "CanFamilyEdit_4", "hr-hom-formplugin", new Object[0]);
            this.getView().showTipNotification(errMsg);
        } else {
            // If the delete lock cannot be taken, the method stops and no confirm box opens.
            if (!this.getRequireLock(Long.valueOf(id), "delete")) {
                return;
            }

            // The confirm box only opens once the delete lock is held; the lock is released in
            // confirmCallBack, whatever the answer.
            this.getView().showConfirm(ResManager.loadKDString("确认删除当前记录？", "CanFamilyEdit_1", "hr-hom-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("btn_del", this));
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            // The id is kept in the page cache for confirmCallBack to read.
            pageCache.put("canFamilyId", id);
        }

    }

    /**
     * True when the candidate still has a stored hcf_canfamily row with this id.
     */
    private boolean checkDataIsExistById(Long id, Long candidateId) {
        DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, candidateId, "hcf_canfamily");
        return !CollectionUtils.isEmpty(coll);
    }

    private void editCanFamilyPage(OperationStatus operationStatus) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        if (!this.checkDataIsExistById(id, candidateId)) {
            String errMsg = ResManager.loadKDString("该家庭成员不存在或已被删除，请刷新页面。", "CanFamilyEdit_4", "hr-hom-formplugin", new Object[0]);
            this.getView().showTipNotification(errMsg);
        } else {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setStatus(operationStatus);
            // An EDIT request falls back to VIEW when the modify lock cannot be taken; the edit
            // form's beforeClosed releases that lock only outside VIEW status, matching this rule.
            if (HRStringUtils.equals(OperationStatus.EDIT.name(), operationStatus.name()) && !this.getRequireLock(id, "modify")) {
                formShowParameter.setStatus(OperationStatus.VIEW);
            }

            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            formShowParameter.setCustomParam("onbrdid", onbrdBillId);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("hom_canfamily_edit");
            formShowParameter.setCustomParam("candidateid", candidateId);
            formShowParameter.setCustomParam("id", id);
            // This marker makes the edit form refresh this card's parent after saving, not this
            // card.
            formShowParameter.setCustomParam("hom_canfamily_show", "hom_canfamily_show");
            formShowParameter.setCaption(ResManager.loadKDString("家庭成员", "CanFamilyEdit_0", "hr-hom-formplugin", new Object[0]));
            this.getView().showForm(formShowParameter);
        }

    }

    /**
     * True when the lock for this record, entity and operation key was acquired.
     */
    private boolean getRequireLock(Long id, String opKey) {
        return IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(this.getView(), id, "hcf_canfamily", opKey);
    }
}
