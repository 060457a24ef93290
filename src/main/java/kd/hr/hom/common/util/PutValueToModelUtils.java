/*
 * Copies the listed fields of a record into the same-named fields of the view's model.
 */
package kd.hr.hom.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 把记录的字段值写入页面模型
 */
public class PutValueToModelUtils {

    private PutValueToModelUtils() {
    }

    /**
     * 记录的各字段值写入模型的同名字段
     */
    public static void putValueToModel(IFormView view, DynamicObject row, String[] properties) {
        for (String property : properties) {
            // Each name is used both to read the record and to write the model, so it must exist
            // in both.
            view.getModel().setValue(property, row.get(property));
        }
    }
}
