// Stand-in for the low-code platform's collection helper.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
