// Stand-in for the low-code platform's HR date patterns.
package kd.hr.hbp.common.util;

public class DatePattern {
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
}
