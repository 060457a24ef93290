/*
 * Controls the right-hand approval panel and the approval record control on a pre-onboarding bill
 * form. After data binding, the panel is hidden and then shown again only when the form is not in
 * add-new status, the bill status is not the temporary-storage code, and the view is not an audit
 * view. After the refresh operation, the approval record is pointed at the shown bill's primary
 * key, or "0" when there is none. After submit, it is set to "0".
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.workflow.component.ApprovalRecord;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.common.enums.PreOnBrdBillStatusEnum;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

/**
 * 入职申请侧边工具审批流跟踪插件
 *
 */
public class SideWorkflowPlugin extends HRCoreBaseBillEdit {


    private static final String RIGHTMAIN_PANEL = "rightmainpanel";

    public static final String APPROVALRECORDAP = "approvalrecordap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 1.设置审批流是否可见方法
        setWorkflowVisible();
    }

    /**
     * 按照单据状态控制审批流是否可见
     */
    private void setWorkflowVisible() {
        // Hiding first means the panel stays hidden unless every condition below passes.
        getView().setVisible(Boolean.FALSE, RIGHTMAIN_PANEL);

        OperationStatus status = getView().getFormShowParameter().getStatus();
        String billStatus = this.getModel().getDataEntity().getString("billstatus");

        // 新增或单据状态为暂存、审核中不显示审批流
        if (!OperationStatus.ADDNEW.equals(status) && !PreOnBrdBillStatusEnum.TEMPSTORAGE.getCode().equals(billStatus)
                && !PreOnBrdCommonUtil.isAuditView(this.getView())) {
            // For example, an existing bill opened for viewing in a status other than temporary
            // storage, outside an audit view, shows the panel.
            getView().setVisible(Boolean.TRUE, RIGHTMAIN_PANEL);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        // Operation keys other than refresh and submit leave the approval control untouched.
        switch (operateKey) {
            case "refresh":
                this.refreshWFRecord();
                break;
            case "submit":
                ApprovalRecord approvalRecord = this.getControl(APPROVALRECORDAP);
                // The form may have no control under this key, so the business key is set only
                // when the control exists.
                if (null != approvalRecord) {
                    approvalRecord.setBusinessKey("0");
                }
                break;
            default:
        }
    }


    /**
     * 刷新审批流跟踪控件
     */
    private void refreshWFRecord() {
        String id = this.getId();
        ApprovalRecord approvalRecord = getControl(APPROVALRECORDAP);
        if (null != approvalRecord) {
            // An empty id falls back to "0", the same key that submit sets.
            approvalRecord.setBusinessKey(HRStringUtils.isEmpty(id) ? "0" : id);
        }
    }

    /**
     * 获取单据id
     *
     * @return id
     */
    private String getId() {
        // The cast requires the form to have been opened with bill show parameters.
        BillShowParameter param = (BillShowParameter) this.getView().getFormShowParameter();
        Object id = param.getPkId();
        if (null == id) {
            // A missing primary key becomes an empty string, which refreshWFRecord turns into "0".
            return "";
        }
        return ((BillShowParameter) this.getView().getFormShowParameter()).getPkId().toString();
    }
}
