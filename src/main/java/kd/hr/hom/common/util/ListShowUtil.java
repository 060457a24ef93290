/*
 * Builds list filter combo items from rows that have a name field.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

/**
 * 列表展示工具
 */
public class ListShowUtil {

    /**
     * 以活动名称构建过滤下拉项（显示与取值均为名称，过滤字段为 activity.name）
     */
    public static List<ComboItem> buildComboItems(DynamicObject[] rows) {
        List<ComboItem> items = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            String name = row.getString("name");
            // The name serves as both caption and value, so two rows with the same name give
            // duplicate items that are not merged.
            items.add(new ComboItem(new LocaleString(name), name));
        }
        return items;
    }
}
