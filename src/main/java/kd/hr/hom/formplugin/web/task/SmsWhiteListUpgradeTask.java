/*
 * Moves two SMS whitelist settings from the onboarding config table into t_hpfs_devconfig. It
 * first runs the seed statements from a classpath SQL file. It then reads the old values through
 * IHomConfigService, writes them into the hpfs table and deletes the old keys from t_hom_config.
 * The scheduled task is disabled only when that sequence finishes without an exception.
 */
package kd.hr.hom.formplugin.web.task;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.utils.ScheduleTaskUtil;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.IHomConfigService;

public class SmsWhiteListUpgradeTask extends AbstractTask {

    private static final String TASK_NUMBER = "hom_sms_white_list_upgrade_task_SKDP_S";

    private static final Log LOGGER = LogFactory.getLog(SmsWhiteListUpgradeTask.class);

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("###start execute SmsWhiteListUpgradeTask");
        //初始化 hpfs参数表
        this.insertPreData();
        //获取旧配置
        IHomConfigService homConfigService = ServiceFactory.getService(IHomConfigService.class);
        // The defaults apply when a key is absent, so a missing enable flag ends up as "false" and
        // a missing whitelist ends up as an empty string.
        String smsWhitelistEnable = homConfigService.getConfVal("sms_whitelist_enable", "0");
        String smsWhitelistStr = homConfigService.getConfVal("sms_whitelist_str", "");
        boolean taskSuccess = true;
        try {
            // Only the exact string "1" maps to "true"; "0", blank or any other value maps to
            // "false".
            if ("1".equals(smsWhitelistEnable)) {
                this.updateHpfsDevParamConfig("sms_whitelist_enable", Boolean.TRUE.toString());
            } else {
                this.updateHpfsDevParamConfig("sms_whitelist_enable", Boolean.FALSE.toString());
            }
            this.updateHpfsDevParamConfig("sms_whitelist_str", smsWhitelistStr);
            // Deleting after both updates means an exception during an update keeps the old rows,
            // so the next scheduled run can read them again.
            this.deleteHomConfig();
        } catch (Exception e) {
            taskSuccess = false;
            LOGGER.error("###SmsWhiteListUpgradeTask exception:", e);
        }
        // On failure the task stays enabled and the whole sequence, including the seed file, runs
        // again on the next trigger.
        if (taskSuccess) {
            //升级成功，禁用定时任务
            ScheduleTaskUtil.disEnableTask(TASK_NUMBER);
        }

    }

    private boolean updateHpfsDevParamConfig(String key, String value) {
        LOGGER.info("###SmsWhiteListUpgradeServiceImpl.updateHpfsDevParamConfigValue, key:{},value:{}", key, value);
        // A blank key reports success without touching the database.
        if (HRStringUtils.isBlank(key)) {
            return true;
        }
        // The order is value first, then key, matching the SET placeholder before the WHERE
        // placeholder.
        Object[] params = new Object[] {value, key};
        String sql = "update t_hpfs_devconfig set fbusinessvalue=? where fbusinesskey =?";
        return DB.execute(DBRoute.of("hr"), sql, params);
    }

    private boolean deleteHomConfig() {
        LOGGER.info("###SmsWhiteListUpgradeServiceImpl.deleteHomConfig");
        Object[] params = new Object[] {"sms_whitelist_enable", "sms_whitelist_str"};
        String sql = "delete from t_hom_config where fbusinesskey in (?,?)";
        return DB.execute(DBRoute.of("hrb.hom"), sql, params);
    }

    private void insertPreData() {
        try (InputStream inputStream = this.getClass().getResourceAsStream("/upgrade/hpfs_devconfig_init_data.sql");
             InputStreamReader isr = new InputStreamReader(inputStream);
             BufferedReader bd = new BufferedReader(isr)){
            DBRoute dbRoute = new DBRoute("hr");
            String line;
            // Each non-empty line is executed as its own statement, so every statement in the file
            // must sit on a single line. A statement split across lines would fail, and the
            // failure would end the loop through the catch below.
            while ((line = bd.readLine()) != null) {
                if (HRStringUtils.isEmpty(line)) {
                    continue;
                }
                HRDBUtil.execute(dbRoute, line, null);
            }
        } catch (Exception e) {
            LOGGER.error("SmsWhiteListUpgradeServiceImpl exec hpfs_devconfig_init_data.sql exception:", e);
        }

    }

}
