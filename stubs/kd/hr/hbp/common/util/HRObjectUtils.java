// Stand-in for the low-code platform's HR object helper.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class HRObjectUtils {
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return o.getClass().isArray() && java.lang.reflect.Array.getLength(o) == 0;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
