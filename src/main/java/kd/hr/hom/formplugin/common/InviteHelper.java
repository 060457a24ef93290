/*
 * Opens the onboarding invitation bill with the given id read-only in a new tab of the main page.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 入职邀请页面的公共方法
 */
public class InviteHelper {

    /**
     * 查看入职邀请单
     */
    public static void showInvite(long billId, IFormView view) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("hom_invitesendbill");
        // The bill is found by primary key, and no custom parameters are passed to it.
        billShowParameter.setPkId(billId);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(billShowParameter);
    }
}
