/*
 * Page helpers for the onboarding application: setting label text, opening a bill read-only in a
 * new main tab, and checking whether the bill was opened from the workflow approval page.
 */
package kd.hr.hom.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;

/**
 * 入职申请单页面工具
 */
public class PreOnBrdCommonUtil {

    /**
     * 审批流的审批页面：从审批任务打开的单据以它为父页面
     */
    private static final String WF_APPROVAL_PAGE = "wf_approvalbill";

    /**
     * 设置标签文本
     */
    public static void setLblText(IFormView view, String labelKey, String text) {
        // The control found under labelKey is treated as a Label, so the key must name a label
        // control in the view.
        Label label = view.getControl(labelKey);
        label.setText(text);
    }

    /**
     * 以查看状态在新页签打开单据
     */
    public static void showPage(IFormView view, String formId, long pkId, String caption, Map<String, Object> params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setCaption(caption);
        // VIEW status opens the bill for reading instead of editing.
        parameter.setStatus(OperationStatus.VIEW);
        // The bill opens as a new tab of the main page, not as a modal dialog.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The params map is handed to the opened bill as its custom parameters.
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    /**
     * 是否为审批查看页面（单据从审批任务打开）
     */
    public static boolean isAuditView(IFormView view) {
        IFormView parentView = view.getParentView();
        // Only the direct parent is checked. A view with no parent, such as one opened on its own,
        // gives false.
        return parentView != null && WF_APPROVAL_PAGE.equals(parentView.getFormShowParameter().getFormId());
    }
}
