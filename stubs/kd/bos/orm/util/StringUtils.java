// Stand-in for the low-code platform's string helper.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
