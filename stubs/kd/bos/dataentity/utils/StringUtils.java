// Stand-in for the low-code platform's string helper.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
