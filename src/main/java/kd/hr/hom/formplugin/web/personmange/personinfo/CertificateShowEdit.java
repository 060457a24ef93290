/*
 * Shows a certificate tab for one candidate on an onboarding bill. On creation it hides the add
 * button when the bill's enroll status counts as enrolled, then hands the view to
 * CertificatePageServiceImpl to draw the certificate cards into certificatedpanel. A successful
 * btn_add operation opens the certificate form in add-new mode for the same candidate and bill.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.impl.page.CertificatePageServiceImpl;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.formplugin.web.base.HcfDataBaseEdit;

/**
 * @Description 证件信息页签
 * hom_cancreinfo_edit：证件信息表单
 * <p>
 * 入参: customParam  candidateid：人员信息id;  id：入职单id  <br/>
 * <p>
 */
public class CertificateShowEdit extends HcfDataBaseEdit {
    private final static String BTN_ADD = "btn_add";
    private final static String KEY_CERTIFICATEDPANEL = "certificatedpanel";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        // On this page the id param is the onboarding bill id.
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));

        //根据入职单判断是否已入职
        generateViewForEnrollStatus(onbrdBillId, this.getView(), BTN_ADD);
        //设置证件信息的显示
        new CertificatePageServiceImpl().generateCreCardsView(this.getView(), KEY_CERTIFICATEDPANEL, candidateId, onbrdBillId);
    }

    /**
     * The base handler runs first, and the add form opens only on a successful btn_add result.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (!HRObjectUtils.isEmpty(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            FormOperate operate = (FormOperate) args.getSource();
            if (BTN_ADD.equals(operate.getOperateKey())) {
                addCertificate();
            }
        }
    }

    /**
     * 根据入职状态,对视图进行加载:根据入职单状态判断添加按钮是否应该展示
     *
     * @return boolean
     */
    private boolean generateViewForEnrollStatus(Long onbrdId, IFormView view, String... btnStrs) {
        // Returns true after hiding the given controls when the bill counts as enrolled, false
        // when nothing changed.
        if (isEnrolled(onbrdId)) {
            view.setVisible(Boolean.FALSE, btnStrs);
            return true;
        }
        return false;
    }

    /**
     * Reads only the enrollstatus field of the bill. HAS_ONBRD and BREAK_UP both count as
     * enrolled; any other status, or a bill that is not found, counts as not enrolled.
     */
    private Boolean isEnrolled(Long onbrdId) {
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBillById("enrollstatus", onbrdId);
        if (!HRObjectUtils.isEmpty(onbrdBillInfo)) {
            String enrollStatus = onbrdBillInfo.getString("enrollstatus");
            if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus)
                    || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Both ids are required: if either is missing, an error notification is shown instead of the
     * form. The ids go to the form as strings, with the candidate under the key candidate rather
     * than candidateid, and the close callback is keyed hcf_cancre.
     */
    private void addCertificate() {
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("candidateid"));
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        if (candidateId != null && onbrdBillId != null) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setHasRight(true);
            formShowParameter.setFormId("hom_cancreinfo_edit");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "hcf_cancre"));
            formShowParameter.setCustomParam("candidate", candidateId.toString());
            formShowParameter.setCustomParam("onbrdid", onbrdBillId.toString());
            formShowParameter.setCaption(ResManager.loadKDString("证件信息", "CertificateShowEdit_0", "hr-hom-formplugin"));
            this.getView().showForm(formShowParameter);
        } else {
            this.getView().showErrorNotification("Cannot addCertificate without onbrdbill");
        }

    }
}
