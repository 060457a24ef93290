/*
 * Opens the pages used for reservation and check-in. The person header is embedded in a container
 * and the reservation or check-in body opens in a new tab, with the onboarding id passed as a
 * custom parameter.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 预约、报到页面的公共方法
 */
public class CheckHelper {

    /**
     * 在 onbrdcheckinhead 容器中嵌入入职人员的表头
     */
    public static void showPersonHeadView(Long onbrdId, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_onbrdcheckinhead");
        formShowParameter.setStatus(OperationStatus.VIEW);
        // InContainer with target onbrdcheckinhead embeds the header into that control of the
        // current view instead of opening a new page.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("onbrdcheckinhead");
        // The header page receives the onboarding id under the parameter id, while the body pages
        // below receive it under onbrdid.
        formShowParameter.setCustomParam("id", onbrdId);
        view.showForm(formShowParameter);
    }

    /**
     * 打开报到预约（type 为 "1"）或报到（type 为 "2"）页面，提示信息（可为空）在页面打开时显示
     */
    public static void showCheckBill(String billId, IFormView view, String type, String tip) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // Any type other than "1", null included, opens the check-in page.
        formShowParameter.setFormId("1".equals(type) ? "hom_reservationbody" : "hom_checkinbody");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // billId must be a numeric string. Long.valueOf throws NumberFormatException for null, ""
        // or any other non-numeric value.
        formShowParameter.setCustomParam("onbrdid", Long.valueOf(billId));
        formShowParameter.setCustomParam("tipmessage", tip);
        view.showForm(formShowParameter);
    }
}
