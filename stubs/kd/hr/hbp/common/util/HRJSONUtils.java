// Stand-in for the low-code platform's HR JSON helper.
package kd.hr.hbp.common.util;

public class HRJSONUtils {
    /** A custom parameter given as Long, Integer or String, as a Long (null when absent). */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null || "".equals(value)) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
