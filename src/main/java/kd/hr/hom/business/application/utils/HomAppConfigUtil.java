/*
 * Reads one application parameter value by key through a single shared helper.
 */
package kd.hr.hom.business.application.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职应用参数（hom_appparam：参数键 key、参数值 value）
 */
public class HomAppConfigUtil {

    private static final HRBaseServiceHelper APP_PARAM_HELPER = new HRBaseServiceHelper("hom_appparam");

    /**
     * 读取应用参数，未配置时返回 null
     */
    public static Object getHomAppParam(String key) {
        DynamicObject param = APP_PARAM_HELPER.queryOne("key,value", new QFilter("key", "=", key));
        // A missing record yields null, just like a stored null value, so callers cannot tell the
        // two cases apart.
        return param == null ? null : param.get("value");
    }
}
