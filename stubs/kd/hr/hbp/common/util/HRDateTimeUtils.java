// Stand-in for the low-code platform's HR date helper.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRDateTimeUtils {
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
