/*
 * Sets toolbar button visibility on the pre-onboarding bill form from the bill status and the
 * form's operation status. After data binding every button in BUTTON_LIST_ALL is hidden, then the
 * list matching the status is shown, and for statuses B, C and F the flow-chart button is hidden
 * again when the bill has no workflow. The order matters: hide all, show a subset, then let
 * setViewFlowChart override. Forms other than "hom_preonbrdbasebill" get the status "LD", which no
 * case matches, so all buttons stay hidden.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * @Description 入职申请按钮的控制
 */
public class PreOnBrdButtonEdit extends HRCoreBaseBillEdit {

    private static final String BAR_CLOSE = "bar_close";

    private static final String BAR_MODIFY = "bar_modify";

    /**
     * 新增状态的按钮名称
     */
    private static final List<String> BUTTON_LIST_ADDNEW = Arrays.asList(new String[]{"bar_save", BAR_CLOSE});

    /**
     * 通用按钮的名称
     */
    private static final List<String> BUTTON_LIST_SAVE = Arrays.asList(new String[]{BAR_MODIFY, "bar_submit", BAR_CLOSE});

    /**
     * 修改状态的按钮名称
     */
    private static final List<String> BUTTON_LIST_TO_MODIFY = Arrays.asList(new String[]{"bar_save", "bar_submit", BAR_CLOSE});

    /**
     * 重新提交状态的按钮名称
     */
    private static final List<String> BUTTON_LIST_TOBE_RESUBMITTED = Arrays.asList(new String[]{BAR_MODIFY, "bar_submit", "bar_viewflowchart", BAR_CLOSE});

    /**
     * 修改重新提交状态的按钮名称
     */
    private static final List<String> BUTTON_LIST_TORESUBMIT_EDIT = Arrays.asList(new String[]{"bar_save", "bar_submit", BAR_CLOSE});

    /**
     * 审批中状态的按钮名称
     */
    private static final List<String> BUTTON_LIST_SUBMITTED_AUDITING = Arrays.asList(new String[]{"bar_unsubmit", "bar_viewflowchart", BAR_CLOSE});
    /**
     * 审批通用按钮名称
     */
    private static final List<String> BUTTON_LIST_AUDIT_COMMON = Arrays.asList(new String[]{"bar_viewflowchart", BAR_CLOSE});

    /**
     * 全部按钮名称
     */
    private static final List<String> BUTTON_LIST_ALL = Arrays.asList(new String[]{BAR_MODIFY, "bar_save", "bar_submit", "bar_unsubmit", BAR_CLOSE, "bar_viewflowchart"});

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        setButtonVisible();
    }

    /**
     * 设置按钮的显隐
     */
    private void setButtonVisible() {
        // Must come first, or buttons shown for an earlier binding would stay visible after the
        // status changes.
        setAllButtonInvisible();
        this.preOnBrdAuditStatusHandle();
    }

    /**
     * 根据审批状态设置按钮的显隐
     */
    private void preOnBrdAuditStatusHandle() {
        String preOnBrdAuditStatus = this.getPreOnBrdAuditStatus();
        // Each status code picks one handler; any other code, including the "LD" default, leaves
        // every button hidden.
        switch (preOnBrdAuditStatus) {
            case "A":
                this.setPreOnBrdAuditSaveButtonVisibility();
                break;
            case "B":
                this.setPreOnBrdAuditSubmitButtonVisibility();
                break;
            case "D":
                this.setPreOnBrdAuditAuditingButtonVisibility();
                break;
            case "E":
                this.setPreOnBrdAuditRejectButtonVisibility();
                break;
            // F shows the common audit buttons and, like B and C, hides the flow chart when no
            // workflow exists; D, E and G never run that check.
            case "F":
                this.setPreOnBrdAuditAbandonVisibility();
                this.setViewFlowChart();
                break;
            case "C":
                this.setPreOnBrdAuditAuditedButtonVisibility();
                break;
            case "G":
                this.setPreOnBrdAuditToResubmitButtonVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * 审批状态已通过的按钮显隐
     */
    private void setPreOnBrdAuditAuditedButtonVisibility() {
        this.setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
        this.setViewFlowChart();
    }

    private void setViewFlowChart() {
        // The isexistsworkflow value is cast and unboxed; this method only hides, never shows, so
        // it has to run after the button list is made visible.
        boolean isExistWorkFlow = (Boolean) this.getModel().getValue("isexistsworkflow");
        if (!isExistWorkFlow) {
            this.getView().setVisible(Boolean.FALSE, "bar_viewflowchart");
        }
    }

    /**
     * 审批状态已作废的按钮显隐
     */
    private void setPreOnBrdAuditAbandonVisibility() {
        this.setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    /**
     * 审批状态已驳回的按钮显隐
     */
    private void setPreOnBrdAuditRejectButtonVisibility() {
        this.setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    /**
     * 审批状态审批中的按钮显隐
     */
    private void setPreOnBrdAuditAuditingButtonVisibility() {
        this.setAllButtonVisible(BUTTON_LIST_SUBMITTED_AUDITING);
    }

    /**
     * 审批状态待重新提交的按钮显隐
     */
    private void setPreOnBrdAuditToResubmitButtonVisibility() {
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        // In view mode the bill offers modify, submit and the flow chart; any other mode offers
        // save and submit and also hides the status label.
        if (OperationStatus.VIEW == formStatus) {
            this.setAllButtonVisible(BUTTON_LIST_TOBE_RESUBMITTED);
        } else {
            this.setAllButtonVisible(BUTTON_LIST_TORESUBMIT_EDIT);
            this.getView().setVisible(false,"lblbillstatus");
        }
    }

    /**
     * 审批状态已提交的按钮显隐
     */
    private void setPreOnBrdAuditSubmitButtonVisibility() {
        this.setAllButtonVisible(BUTTON_LIST_SUBMITTED_AUDITING);
        this.setViewFlowChart();
    }

    /**
     * 审批状态草稿的按钮显隐
     */
    private void setPreOnBrdAuditSaveButtonVisibility() {
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        // Example: a draft opened for viewing shows modify, submit and close; opened for editing,
        // save, submit and close; in any other mode, such as a new bill, only save and close.
        if (OperationStatus.VIEW == formStatus) {
            this.setAllButtonVisible(BUTTON_LIST_SAVE);
        } else if (OperationStatus.EDIT == formStatus) {
            this.setAllButtonVisible(BUTTON_LIST_TO_MODIFY);
        } else {
            this.setAllButtonVisible(BUTTON_LIST_ADDNEW);
        }
    }

    /**
     * 获取入职单据状态，若不是预入职单据，则固定返回LD
     *
     * @return 入职单据状态
     */
    protected String getPreOnBrdAuditStatus() {
        String formId = this.getView().getFormShowParameter().getFormId();
        // Default for other forms; no case in preOnBrdAuditStatusHandle matches it.
        String preOnBrdAuditStatus = "LD";
        if ("hom_preonbrdbasebill".equals(formId)) {
            preOnBrdAuditStatus = (String) this.getModel().getValue("billstatus");
        }
        return preOnBrdAuditStatus;
    }

    /**
     * 设置所有按钮为不可视
     */
    private void setAllButtonInvisible() {
        BUTTON_LIST_ALL.forEach(button -> this.getView().setVisible(Boolean.FALSE, button));
    }

    /**
     * 设置指定按钮为可视
     *
     * @param buttonList 要设置的按钮集合
     */
    private void setAllButtonVisible(final List<String> buttonList) {
        buttonList.forEach(button -> this.getView().setVisible(Boolean.TRUE, button));
    }
}
