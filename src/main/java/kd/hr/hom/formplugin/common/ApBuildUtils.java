/*
 * Sets the text of a label control on a view, finding the control by its key.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

/**
 * 页面控件的赋值
 */
public class ApBuildUtils {

    private ApBuildUtils() {
    }

    /**
     * 设置标签的文本
     */
    public static void setLabelData(IFormView view, String labelKey, String text) {
        // The control under labelKey is treated as a Label, so the key must name a label.
        Label label = view.getControl(labelKey);
        label.setText(text);
    }
}
