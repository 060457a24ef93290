/*
 * Fills one emergency contact card from the custom params its parent passes in, and turns the
 * card's edit, view and delete buttons into actions on the stored hcf_cancontact record. On
 * creation it writes the name, phone, country and a numbered title into the model, hands them to
 * an ICancontactService extension, and lets the onboarding bill decide which button group stays
 * visible. Edit and view first confirm the record still exists for the candidate, then open the
 * hom_emergencycontact_edit form modally; edit also tries a modify lock and drops to view if that
 * fails. Delete checks existence, takes a delete lock and asks for confirmation. It keeps the
 * record id in the page cache so confirmCallBack can delete the record and then release the lock.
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
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseEdit;
import kd.sdk.hr.hom.business.personinfo.ICancontactService;

/**
 * description: 紧急联系人展示卡片
 * <p>
 * 入参: customParam   onbrdid：入职单id;   candidateid：人员信息id;   id：紧急联系人id  <br/>
 * <p>
 */
public class CancontactShowPlugin extends HcfDataBaseEdit {

    private static Log logger = LogFactory.getLog(CancontactShowPlugin.class);
    private static final String KEY_EMRGCONTACTITLE = "emrgcontactitle";
    /**
     * Operation key of the edit button; after a successful operation it opens the edit form.
     */
    private static final String BTN_EDIT = "btn_edit";
    /**
     * Operation key of the delete button, also reused as the callback id of the delete
     * confirmation so confirmCallBack can tell that dialog apart.
     */
    private static final String BTN_DEL = "btn_del";

    @Override
    public void afterCreateNewData(EventObject e) {
        //获取从父页面传过来的数据
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String msg = ResManager.loadKDString("紧急联系人", "CanContactEdit_0", "hr-hom-formplugin");
        Map<String, Object> customParamsmap = showParameter.getCustomParams();
        IDataModel dataModel = this.getView().getModel();
        // An empty relation name leaves the display name bare; otherwise the relation is appended
        // in parentheses, so name X with relation Y shows as X(Y).
        String ship = (String) customParamsmap.get("emrgrelation");// 关系名称
        // 与候选人关系
        if (HRStringUtils.isEmpty(ship)) {
            dataModel.setValue("emrgname", customParamsmap.get("emrgname"));
        } else {
            dataModel.setValue("emrgname", customParamsmap.get("emrgname") + "(" + ship + ")");
        }
        dataModel.setValue("emrgphone", customParamsmap.get("emrgphone"));
        dataModel.setValue("country", customParamsmap.get("country"));
        // The title is the localized label followed directly by the index param, which the list
        // page numbers from 1, so index 2 gives the label with 2 appended.
        dataModel.setValue("emrgcontactitle", msg + customParamsmap.get("index"));

        // Runs after the defaults above are written, so the ICancontactService extension reached
        // through the proxy receives the filled model together with all custom params.
        HRPluginProxy<ICancontactService> hrPluginProxy = HRPlugInProxyFactory.create(null, ICancontactService.class, "kd.sdk.hr.hom.business.personinfo.ICancontactService", null);
        hrPluginProxy.callReplace(service -> {
            service.setViewModel(getModel(), customParamsmap);
            return null;
        });

        //根据入职单判断是否已入职
        Object onbrd = customParamsmap.get("onbrdid");
        isEnrolled(onbrd);
    }

    //如果已入职,紧急联系人信息不可进行修改和删除操作
    private void isEnrolled(Object onbrd) {
        // For a Long bill id, an enrolled bill hides the edit-and-delete group and any other state
        // hides the view group, so exactly one group remains; a missing or non-Long onbrdid hides
        // neither.
        if (onbrd instanceof Long) {
            Long onbrdBillId = (Long) onbrd;
            boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdBillId);
            if (isEnroll) {
                this.getView().setVisible(Boolean.FALSE, "editanddeleteap");
            } else {
                this.getView().setVisible(Boolean.FALSE, "viewap");
            }
        }
    }

    /**
     * Acts only on a successful operation result, and the base handler is also called only in that
     * case. Edit opens the edit form in EDIT status only when the permission check on
     * hom_emergencycontact_show passes for the page's app id, otherwise in VIEW. Delete starts the
     * confirmation flow with the id param as a string, and view always opens in VIEW.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (!HRObjectUtils.isEmpty(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            super.afterDoOperation(args);
            FormOperate operate = (FormOperate) args.getSource();
            if (BTN_EDIT.equals(operate.getOperateKey())) {
                // 修改
                String appId = this.getView().getFormShowParameter().getAppId();
                if (IOnbrdCommonAppService.getInstance().checkPermission("hom_emergencycontact_show", "4715a0df000000ac", appId)) {
                    editCanContactPage(OperationStatus.EDIT);
                } else {
                    editCanContactPage(OperationStatus.VIEW);
                }
            }
            if (BTN_DEL.equals(operate.getOperateKey())) {
                // 删除
                delCanContactPage(this.getView().getFormShowParameter().getCustomParam("id").toString());
            }
            if ("btn_view".equals(operate.getOperateKey())) {
                // 查看
                editCanContactPage(OperationStatus.VIEW);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only the delete confirmation acts: Yes deletes, any other answer releases the delete
        // lock. Any other callback is ignored.
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // The record id comes from the page cache, where delCanContactPage stored it after showing
        // this dialog.
        if (HRStringUtils.equals(actionId, BTN_DEL) && MessageBoxResult.Yes == resultValue) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            String conContactId = pageCache.get("conContactId");
            // The finally block releases the delete lock whether the deletion succeeds, reports
            // failure or throws.
            try {
                Map<String, Object> result = IHomToHcfAppService.getInstance().deleteById(Long.valueOf(conContactId), "hcf_cancontact");
                Boolean success = (Boolean) result.get("success");
                if (success){
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功！", "CanContactEdit_2", "hr-hom-formplugin"));
                    // After a successful delete the parent page is refreshed, and sendFormAction
                    // pushes the parent view's queued actions, including that refresh, out with
                    // this card's response.
                    this.getView().getParentView().updateView();
                    this.getView().sendFormAction(this.getView().getParentView());
                }else{
                    // A false success flag shows the service's own message as an error.
                    this.getView().showErrorNotification((String) result.get("message"));
                }

            } finally {
                IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(conContactId), "hcf_cancontact", "delete");
            }
        } else if (HRStringUtils.equals(actionId, BTN_DEL)) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(Long.valueOf(pageCache.get("conContactId")), "hcf_cancontact", "delete");
        }
    }

    /**
     * Checks run in this order: the record must still exist for the candidate, then a delete lock
     * must be obtained, and only then is confirmation asked. A failure at either check stops
     * without a dialog, and a missing record shows a tip. The lock stays held while the dialog is
     * open and is released in confirmCallBack for either answer.
     */
    private void delCanContactPage(String id) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        Long pkId = Long.valueOf(id);
        if (!checkDataIsExistById(pkId, candidateId)) {
            String errMsg = ResManager.loadKDString("紧急联系人不存在或已被删除，请刷新页面。", "CanContactEdit_4", "hr-hom-formplugin");
            this.getView().showTipNotification(errMsg);
            return;
        }
        if (!getRequireLock(pkId, "delete")) {
            return;
        }
        this.getView().showConfirm(ResManager.loadKDString("确认删除当前记录？", "CanContactEdit_1", "hr-hom-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(BTN_DEL, this));
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        // Stores the chosen id for confirmCallBack, which runs when the user answers and reads it
        // back by the conContactId key.
        pageCache.put("conContactId", id);
    }

    /**
     * The id param is cast straight to Long, while candidateid and onbrdid go through
     * getLongValOfCustomParam. The requested status is set first and can only be lowered
     * afterwards: an EDIT request whose modify lock fails opens in VIEW, and a VIEW request never
     * takes a lock.
     */
    private void editCanContactPage(OperationStatus operationStatus) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        Long id = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(operationStatus);
        if (!checkDataIsExistById(id, candidateId)) {
            String errMsg = ResManager.loadKDString("紧急联系人不存在或已被删除，请刷新页面。", "CanContactEdit_4", "hr-hom-formplugin");
            this.getView().showTipNotification(errMsg);
            return;
        }

        if (HRStringUtils.equals(OperationStatus.EDIT.name(), operationStatus.name())) {
            //编辑需要判断数据是否可以修改
            if (!getRequireLock(id, "modify")) {
                //如果数据不可以修改,弹出页面使用查看状态
                formShowParameter.setStatus(OperationStatus.VIEW);
            }
        }
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        formShowParameter.setCustomParam("onbrdid", onbrdBillId);
        //设置自定义参数
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_emergencycontact_edit");
        formShowParameter.setCustomParam("candidateid", candidateId);
        formShowParameter.setCustomParam("id", id);
        // Unlike the add flow on the list page, no close callback is registered here; the form
        // only gets a hom_emergencycontact_show param whose value is that same key.
        formShowParameter.setCustomParam("hom_emergencycontact_show", "hom_emergencycontact_show");
        formShowParameter.setCaption(ResManager.loadKDString("紧急联系人", "CanContactEdit_0", "hr-hom-formplugin"));

        this.getView().showForm(formShowParameter);
    }


    /**
     * Returns true only when the hcf_cancontact query by record id and candidate id yields at
     * least one row, so a record the query no longer finds for this candidate counts as missing.
     */
    private boolean checkDataIsExistById(Long id, Long candidateId) {

        DynamicObjectCollection coll = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, candidateId, "hcf_cancontact");
        return !CollectionUtils.isEmpty(coll);

    }

    /**
     * 尝试获取数据锁,校验数据是否可以修改/删除
     */
    private boolean getRequireLock(Long id, String opKey) {
        // Asks for an hcf_cancontact lock on the record under the given operation key, modify or
        // delete, passing the view along; false means the caller must not go on with that
        // operation.
        return IOnbrdCommonAppService.getInstance().tryRequireLockByHCF(this.getView(), id, "hcf_cancontact", opKey);
    }
}
