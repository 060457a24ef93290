// Stand-in for the low-code platform's HR database helper: hands on to DB.
package kd.hr.hbp.common.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class HRDBUtil {
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return DB.execute(route, sql, params);
    }
}
