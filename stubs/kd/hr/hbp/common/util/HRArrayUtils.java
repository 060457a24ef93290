// Stand-in for the low-code platform's HR array helper.
package kd.hr.hbp.common.util;

public class HRArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
