// Stand-in for the low-code platform's HR date helper: a date as text.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /** The date in the pattern; null for no date. */
    public static String dateToString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
