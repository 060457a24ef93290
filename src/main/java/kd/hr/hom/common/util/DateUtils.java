package kd.hr.hom.common.util;

import com.alibaba.fastjson.JSONObject;

/**
 * 入职日期工具
 */
public class DateUtils {

    /**
     * 引入行的变动日期：入职的变动操作在预计入职日期生效，取该行的 effectdate
     */
    public static Object setTransDate(JSONObject entryRow) {
        return entryRow.get("effectdate");
    }
}
