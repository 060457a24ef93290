/*
 * Looks up the display name of a combo field value in the entity's runtime metadata.
 */
package kd.hr.hom.common.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 下拉字段取值工具
 */
public class ComboPropValueUtils {

    private ComboPropValueUtils() {
    }

    /**
     * 下拉字段某个值的显示名称，字段或值不存在时返回空串
     */
    public static String getDropdownListNameByCode(String entityNumber, String fieldKey, String code) {
        // The field's metadata is read before code is checked for null.
        DynamicProperty property = MetadataServiceHelper.getDataEntityType(entityNumber).getProperty(fieldKey);
        // Fields that are not combo fields and null codes both give an empty string.
        if (!(property instanceof ComboProp) || code == null) {
            return "";
        }
        for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
            // Codes are compared as strings. The name comes back in the current locale; for items
            // "1" and "2", code "2" returns the second item's name.
            if (code.equals(item.getValue())) {
                return item.getName().getLocaleValue();
            }
        }
        return "";
    }
}
