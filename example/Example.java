// The README's example: runs the SMS whitelist upgrade task through the stand-in's driver and
// prints what came back.
import java.util.HashMap;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.standin.Driver;
import kd.hr.hom.formplugin.web.task.SmsWhiteListUpgradeTask;

public class Example {
    public static void main(String[] args) {
        DB.execute(DBRoute.of("hrb.hom"), "insert into t_hom_config (fbusinesskey, fbusinessvalue) values (?, ?)",
                new Object[]{"sms_whitelist_enable", "1"});
        DB.execute(DBRoute.of("hrb.hom"), "insert into t_hom_config (fbusinesskey, fbusinessvalue) values (?, ?)",
                new Object[]{"sms_whitelist_str", "13800000000,13900000000"});
        Driver.runTask(SmsWhiteListUpgradeTask.class, new HashMap<>());
        DB.query(DBRoute.of("hr"), "select fbusinesskey, fbusinessvalue from t_hpfs_devconfig order by fbusinesskey", null, rs -> {
            while (rs.next()) {
                System.out.println("t_hpfs_devconfig " + rs.getString(1) + " = " + rs.getString(2));
            }
            return null;
        });
        System.out.println("t_hom_config rows left: " + DB.query(DBRoute.of("hrb.hom"), "select count(*) from t_hom_config", null,
                rs -> rs.next() ? rs.getInt(1) : -1));
        System.out.println("schedule hom_sms_white_list_upgrade_task_SKDP_S disabled: "
                + Driver.scheduleManager().isScheduleDisabled("hom_sms_white_list_upgrade_task_SKDP_S"));
    }
}
