/*
 * Disables a schedule plan by its number through ScheduleManager, which is looked up from the
 * platform kd.bos.service.ServiceFactory rather than from the module's own factory.
 */
package kd.hr.hom.business.application.utils;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;

/**
 * 调度任务工具
 */
public class ScheduleTaskUtil {

    /**
     * 禁用调度计划（按编码）
     */
    public static void disEnableTask(String taskNumber) {
        ScheduleManager scheduleManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableSchedule(taskNumber);
    }
}
