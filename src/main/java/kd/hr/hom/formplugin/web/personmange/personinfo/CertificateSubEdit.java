/*
 * Drives a certificate sub-form shown inside an onboarding record, reading the custom params "id",
 * "candidate" and "onbrdid" that its parent passes in. On load it fills the fields from those
 * params and shows either the edit/delete panel or the view panel, depending on whether the
 * onboarding bill is enrolled. beforeDoOperation routes the button keys: edit takes an HCF lock
 * and opens the modal editor through editCertificate in EDIT or VIEW status, while delete runs its
 * checks and then asks for confirmation. confirmCallBack handles the Yes answer by taking a delete
 * lock, running deleteCertificate, then releasing the lock.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.page.CertificatePageServiceImpl;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 *@description Certificate info form plugin
 */

public class CertificateSubEdit extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(CertificateSubEdit.class);
    /**
     * Operation keys bound to the form's buttons; OPKEY_DELETE doubles as the confirm callback id
     * that confirmCallBack matches on.
     */
    private static final String OPKEY_EDIT = "donothing_edit";
    private static final String OPKEY_DELETE = "donothing_delete";
    private static final String OPKEY_VIEWNUMBER = "donothing_viewnumber";

    private static final String DONOTHING_VIEW = "donothing_view";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParamsmap = showParameter.getCustomParams();

        // The model is filled from the custom params before either panel is hidden.
        new CertificatePageServiceImpl().setValueWithParamsMap(this.getView(), customParamsmap);
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(customParamsmap.get("onbrdid"));
        boolean isEnrolled = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        // Exactly one of editanddeleteap and viewap stays visible, chosen by the enrollment state
        // of the bill from "onbrdid".
        if (isEnrolled) {
            //入职后，编辑删除不可用
            this.getView().setVisible(Boolean.FALSE, "editanddeleteap");
        } else {
            this.getView().setVisible(Boolean.FALSE, "viewap");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();

        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));

        // 编辑或删除时，如果入职档案卡入职登记操作执行流程中，disable
        if ((HRStringUtils.equals(OPKEY_EDIT, opKey) || HRStringUtils.equals(OPKEY_DELETE, opKey))
                && IOnbrdCommonAppService.getInstance().isEnrolledWithTip(getView(), onbrdBillId)) {
            // Only edit and delete are cancelled for an enrolled bill; viewnumber and view still
            // fall through to the else branch in that state.
            args.setCancel(true);
        } else {
            if (HRStringUtils.equals(OPKEY_EDIT, opKey)) {
                Long id = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
                // A failed "modify" lock does not cancel the operation; the editor still opens,
                // but in VIEW status.
                boolean success = onbrdCommonAppService.tryRequireLockByHCF(getView(), id, "hcf_cancre", "modify");
                // 加锁失败，查看
                if (!success) {
                    editCertificate(OperationStatus.VIEW);
                } else {
                    String appId = this.getView().getFormShowParameter().getAppId();
                    // EDIT status needs either of the two permission checks to pass, against the
                    // app id of the current form; otherwise the editor opens read-only.
                    if (IOnbrdCommonAppService.getInstance().checkPermission("hom_cancreinfo_view",
                    		"4715a0df000000ac", appId)
                            || IOnbrdCommonAppService.getInstance().checkPermission("hom_cancreshow",
                            "4715a0df000000ac", appId)) {
                        // 进入编辑
                        editCertificate(OperationStatus.EDIT);
                    } else {
                        // 进入查看
                        editCertificate(OperationStatus.VIEW);
                    }
                }
            } else if (HRStringUtils.equals(OPKEY_DELETE, opKey)) {
                Object candidate = this.getView().getFormShowParameter().getCustomParams().get("candidate");
                // "candidate" must be present and parse as a long, since it keys both the query
                // and the lookup below.
                Long candidateId = Long.parseLong(candidate.toString());
                Map<Long, DynamicObjectCollection> map = ServiceFactory.getService(IHcfDataDomainService.class).queryMultiRowEntity(Collections.singleton(candidateId), "hcf_cancre", "id,candidate");
                DynamicObjectCollection certificates = map.get(candidateId);
                // The query returns every certificate row of the candidate, so a size of 1 means
                // the row being deleted is the last one, and deletion is refused.
                if (certificates.size() == 1) {
                    String remark = ResManager.loadKDString("删除失败，证件为必填项。", "AbstractCollectDynViewPlugin_14", "hr-hom-formplugin");
                    this.getView().showTipNotification(remark);
                    args.setCancel(true);
                } else {

                    String msg = ResManager.loadKDString("请再次确认删除此条证件信息内容。", "CertificateSubEdit_0", "hr-hom-formplugin");
                    // The main-certificate check runs only after the count check, and its tip
                    // replaces the confirmation text.
                    Boolean isMajora = this.getModel().getDataEntity().getBoolean("ismajora");
                    if (isMajora) {
                        msg = ResManager.loadKDString("主证件无法删除", "CertificateSubEdit_1", "hr-hom-formplugin");
                        this.getView().showTipNotification(msg);
                        args.setCancel(true);
                    } else {

                        // Nothing is deleted here: the operation is not cancelled, and the
                        // deletion waits for the Yes answer, which arrives in confirmCallBack
                        // under this callback id.
                        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(OPKEY_DELETE);
                        this.getView().showConfirm(msg, MessageBoxOptions.YesNo, confirmCallBackListener);
                    }
                }
            } else if (HRStringUtils.equals(OPKEY_VIEWNUMBER, opKey)) {
                // viewnumber only logs here.
                logger.info("beforeDoOperation donothing_viewnumber");
            } else if (HRStringUtils.equals(DONOTHING_VIEW, opKey)) {
                //查看
                editCertificate(OperationStatus.VIEW);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (HRStringUtils.equals(OPKEY_DELETE, callBackId)) {

            // Any answer other than Yes leaves the certificate untouched.
            if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();


                Long id = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
                // The lock uses the "delete" action on the record id; if it cannot be taken, the
                // handler returns without deleting.
                boolean success = onbrdCommonAppService.tryRequireLockByHCF(getView(), id, "hcf_cancre", "delete");
                if (!success) {
                    return;
                }
                // The finally block releases the lock even if deleteCertificate throws, so a
                // failed delete does not leave the record locked.
                try {
                    deleteCertificate();
                } finally {
                    onbrdCommonAppService.releaseLockByHCF(id, "hcf_cancre", "delete");
                }
            }
        }
    }

    private void editCertificate(OperationStatus operationStatus) {
        // The record id is forwarded unchanged as a string, while candidate and onbrdid go through
        // a long and back, so both must be present for the toString calls below.
        String pkId = getView().getFormShowParameter().getCustomParam("id");
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidate"));
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(operationStatus);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setHasRight(true);

        formShowParameter.setFormId("hom_cancreinfo_edit");
        // The close callback id "hcf_cancre" tags the editor's return to this plugin.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hcf_cancre"));

        formShowParameter.setCustomParam("id", pkId);
        formShowParameter.setCustomParam("candidate", candidateId.toString());
        formShowParameter.setCustomParam("onbrdid", onbrdBillId.toString());
        // The credential type is passed to the editor as separate id and number params, and only
        // when the field is set.
        DynamicObject credentialsType = this.getView().getModel().getDataEntity().getDynamicObject("credentialstype");
        if (!HRObjectUtils.isEmpty(credentialsType)) {
            formShowParameter.setCustomParam("credentialstype.id", credentialsType.getString("id"));
            formShowParameter.setCustomParam("credentialstype.number", credentialsType.getString("number"));
        }
        formShowParameter.setCaption(ResManager.loadKDString("证件信息", "CertificateShowEdit_0", "hr-hom-formplugin"));
        this.getView().showForm(formShowParameter);
    }

    private void deleteCertificate() {
        Long pkId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        // 先校验要删除的证件是否存在
        try {
            // This lookup is used purely as an existence check: a KDException counts as "missing
            // or already deleted" and stops before deleteById is called.
            IHomToHcfAppService.getInstance().getById(pkId, "hcf_cancre");

        } catch (KDException e) {
            String errMsg = ResManager.loadKDString("该条证件信息不存在或已被删除，请刷新页面。", "CertificateSubEdit_2", "hr-hom-formplugin");
            this.getView().showErrorNotification(errMsg);
            return;
        }

        Map<String, Object> result = IHomToHcfAppService.getInstance().deleteById(pkId, "hcf_cancre");
        // The result map must contain "success"; its string form is parsed, so anything other than
        // "true" (case-insensitive) counts as failure and "message" is shown instead.
        Boolean isSuccess = Boolean.valueOf(result.get("success").toString());
        if (isSuccess) {
            // 刷新父页面
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(getView().getParentView());
            this.getView().close();
        } else {
            String message = String.valueOf(result.get("message"));
            this.getView().showErrorNotification(message);
        }


    }
}
