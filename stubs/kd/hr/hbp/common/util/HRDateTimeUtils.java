// Stand-in for the low-code platform's HR date helper.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** True when the first date's day comes before the second date's day. */
    public static boolean dayBefore(Date first, Date second) {
        return truncate(first).before(truncate(second));
    }

    /** The date's day (time set to midnight); null for null. */
    public static Date truncateDate(Date date) {
        return date == null ? null : truncate(date);
    }

    /** The latest date the system knows: 2999-12-31. */
    public static Date getSysMaxDate() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, java.util.Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    private static Date truncate(Date date) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
