/*
 * Checks an upgrade task that moves the SMS whitelist settings from t_hom_config, reached through
 * route "hrb.hom", to t_hpfs_devconfig through plain SQL. The old enable value is written as a
 * boolean string, and a missing key gets a default. setUp empties both tables so each test starts
 * from known rows. table reads two-column results into a map, where a repeated key keeps the last
 * value.
 */
package kd.hr.hom.formplugin.web.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.standin.Driver;

public class SmsWhiteListUpgradeTaskTest {

    @Before
    public void setUp() {
        Driver.reset();
        // Both tables are emptied so rows written by an earlier test cannot satisfy this test's
        // assertions.
        DB.execute(DBRoute.of("hr"), "delete from t_hpfs_devconfig", null);
        DB.execute(DBRoute.of("hrb.hom"), "delete from t_hom_config", null);
    }

    private static Map<String, String> table(String sql) {
        return DB.query(DBRoute.of("hr"), sql, null, rs -> {
            Map<String, String> rows = new HashMap<>();
            while (rs.next()) {
                // Column 1 is the key and column 2 the value. A repeated key overwrites the
                // earlier value.
                rows.put(rs.getString(1), rs.getString(2));
            }
            return rows;
        });
    }

    private static void putOldConfig(String key, String value) {
        // Key and value are bound positionally to the two placeholders.
        DB.execute(DBRoute.of("hrb.hom"), "insert into t_hom_config (fbusinesskey, fbusinessvalue) values (?, ?)",
                new Object[]{key, value});
    }

    @Test
    public void copiesTheWhitelistDeletesTheOldKeysAndDisablesItsSchedule() {
        putOldConfig("sms_whitelist_enable", "1");
        putOldConfig("sms_whitelist_str", "13800000000,13900000000");
        putOldConfig("other_key", "kept");

        Driver.runTask(SmsWhiteListUpgradeTask.class, null);

        Map<String, String> devConfig = table("select fbusinesskey, fbusinessvalue from t_hpfs_devconfig");
        // The old value "1" is written as "true", and the list string is copied unchanged.
        assertEquals("true", devConfig.get("sms_whitelist_enable"));
        assertEquals("13800000000,13900000000", devConfig.get("sms_whitelist_str"));
        // Only the two whitelist keys are deleted from the old table, and other_key stays.
        assertEquals(Map.of("other_key", "kept"), table("select fbusinesskey, fbusinessvalue from t_hom_config"));
        assertTrue(Driver.scheduleManager().isScheduleDisabled("hom_sms_white_list_upgrade_task_SKDP_S"));
    }

    @Test
    public void writesDisabledAndAnEmptyListWhenTheOldKeysAreAbsent() {
        Driver.runTask(SmsWhiteListUpgradeTask.class, null);

        Map<String, String> devConfig = table("select fbusinesskey, fbusinessvalue from t_hpfs_devconfig");
        // With no old keys the task writes "false" and an empty string instead of skipping them.
        assertEquals("false", devConfig.get("sms_whitelist_enable"));
        assertEquals("", devConfig.get("sms_whitelist_str"));
        assertTrue(Driver.scheduleManager().isScheduleDisabled("hom_sms_white_list_upgrade_task_SKDP_S"));
    }
}
