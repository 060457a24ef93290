// Stand-in for the low-code platform's string helper.
package kd.bos.util;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
