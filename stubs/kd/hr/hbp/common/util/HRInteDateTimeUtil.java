// Stand-in for the low-code platform's HR date helper: formats a date field's value for display,
// in the one date format of the signed-in user here.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {
    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
