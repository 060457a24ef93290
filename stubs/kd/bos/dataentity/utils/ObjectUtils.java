// Stand-in for the low-code platform's object helper.
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class ObjectUtils {
    /** Null, an empty string, collection or map, or a multi-language text with no value. */
    public static boolean isEmpty(Object value) {
        if (value instanceof ILocaleString) {
            value = ((ILocaleString) value).getLocaleValue();
        }
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                || (value instanceof Map && ((Map<?, ?>) value).isEmpty());
    }
}
