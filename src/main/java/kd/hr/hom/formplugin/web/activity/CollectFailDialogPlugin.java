/*
 * On OK, returns the dialog's data entity to the parent and then closes; other ways of closing
 * return nothing.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 资料审核不通过弹窗：确定时将填写的不通过原因（remark）返回审批页面并关闭，直接关闭时不返回
 */
public class CollectFailDialogPlugin extends HRDynamicFormBasePlugin {

    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (BTN_OK.equals(((Control) evt.getSource()).getKey())) {
            // The whole data entity is returned, so the parent reads the remark and any other
            // field from it.
            this.getView().returnDataToParent(this.getModel().getDataEntity());
            this.getView().close();
        }
    }
}
