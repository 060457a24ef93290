/*
 * Reads one onboarding setting from t_hom_config by business key and returns the caller's default
 * when there is no value.
 */
package kd.hr.hom.business.domain.service.impl.common;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.hr.hom.business.domain.service.common.IHomConfigService;

public class HomConfigServiceImpl implements IHomConfigService {

    @Override
    public String getConfVal(String key, String defaultValue) {
        String value = DB.query(DBRoute.of("hrb.hom"), "select fbusinessvalue from t_hom_config where fbusinesskey = ?",
                new Object[]{key}, rs -> rs.next() ? rs.getString(1) : null);
        // Both a missing row and a stored null yield defaultValue.
        return value == null ? defaultValue : value;
    }
}
