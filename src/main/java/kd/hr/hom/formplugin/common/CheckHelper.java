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
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("onbrdcheckinhead");
        formShowParameter.setCustomParam("id", onbrdId);
        view.showForm(formShowParameter);
    }
}
