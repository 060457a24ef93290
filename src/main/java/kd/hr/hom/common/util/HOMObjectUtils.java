/*
 * General helpers for emptiness checks on strings, collections, maps, arrays and base data values,
 * for converting custom parameters to Long, for finding the app home view up the parent chain, and
 * for composing page ids.
 */
package kd.hr.hom.common.util;

import java.util.Collection;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 入职对象工具
 */
public class HOMObjectUtils {

    private static final String APP_HOME_FORM = "hom_apphome";

    /**
     * A string that is blank after trimming, such as "  ", is empty. Any other non-null object
     * that is not a collection, map or array is never empty.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).toString().trim().isEmpty();
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(o) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /**
     * 基础资料字段为空：null 或 0
     */
    public static boolean isEmptyWithDynamicObjectField(Object o) {
        if (o instanceof DynamicObject) {
            // A DynamicObject is judged only by its id, so an object with id 0 counts as empty.
            return ((DynamicObject) o).getLong("id") == 0L;
        }
        if (o instanceof Number) {
            return ((Number) o).longValue() == 0L;
        }
        return isEmpty(o);
    }

    /**
     * 自定义参数转 Long（Long、Integer、String 均可），为空时返回 0
     */
    public static Long getLongValOfCustomParam(Object o) {
        if (isEmpty(o)) {
            return 0L;
        }
        // Numbers are narrowed with longValue, so 3.7 becomes 3. Strings are trimmed and parsed,
        // so " 12 " becomes 12, while a non-numeric string throws NumberFormatException.
        return o instanceof Number ? ((Number) o).longValue() : Long.valueOf(o.toString().trim());
    }

    /**
     * 当前应用首页视图，没有时返回 null
     */
    public static IFormView getCurrAppHomeView(IFormView view) {
        IFormView current = view;
        // Starts with the given view, so a view that is itself the home form returns itself; the
        // search stops when a view has no parent.
        while (current != null) {
            if (APP_HOME_FORM.equals(current.getFormShowParameter().getFormId())) {
                return current;
            }
            current = current.getParentView();
        }
        return null;
    }

    public static String getUniquePageId(String formId, Long id, String rootPageId) {
        // Joins the parts with underscores; root, hom_x and 5 give root_hom_x_5. A null id or root
        // appears as the text "null".
        return rootPageId + "_" + formId + "_" + id;
    }

    public static String toJSONString(Object o) {
        return JSON.toJSONString(o);
    }
}
