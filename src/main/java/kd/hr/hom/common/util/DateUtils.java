/*
 * Date helpers for onboarding: the entry row's effective date, the span between two times as days
 * and hours, and the earliest date allowed in date editors. getDayAndHour rejects null times
 * before calling getHour, so the Long.MAX_VALUE case of getHour never reaches its formatting.
 */
package kd.hr.hom.common.util;

import java.util.Calendar;
import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;

/**
 * 入职日期工具
 */
public class DateUtils {

    /**
     * 引入行的变动日期：入职的变动操作在预计入职日期生效，取该行的 effectdate
     */
    public static Object setTransDate(JSONObject entryRow) {
        // Returns the raw effectdate value of the row without converting it; a row without that
        // key gives null.
        return entryRow.get("effectdate");
    }

    /**
     * 两个时间之间的天数和小时数，如“1天2小时”；结束早于开始时带负号，任一时间为空时返回空串
     */
    public static String getDayAndHour(Date from, Date to) {
        if (from == null || to == null) {
            return "";
        }
        long hours = getHour(from, to);
        // The sign is split off first so that days and hours are formatted as positive parts.
        String sign = hours < 0 ? "-" : "";
        hours = Math.abs(hours);
        // Whole hours are split into days and leftover hours. For example, 26 hours gives 1 day 2
        // hours, and -26 hours gives a leading minus with the same parts.
        return sign + ResManager.loadKDString("%1$s天%2$s小时", "DateUtils_0", "hr-hom-common", hours / 24, hours % 24);
    }

    /**
     * 日期控件可选的最早日期：1900-01-01
     */
    public static Date getDateEditMinDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, including the time fields, so the result is midnight with no
        // leftover milliseconds, in the default time zone.
        calendar.clear();
        calendar.set(1900, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    /**
     * 从第一个时间到第二个时间的小时数（不足一小时的部分舍去）；第二个时间为空（无期限）时返回 Long.MAX_VALUE
     */
    public static long getHour(Date from, Date to) {
        if (to == null) {
            return Long.MAX_VALUE;
        }
        // Integer division truncates toward zero, so 90 minutes gives 1 and -90 minutes gives -1.
        // A null from with a non-null to throws NullPointerException.
        return (to.getTime() - from.getTime()) / 3600000L;
    }
}
