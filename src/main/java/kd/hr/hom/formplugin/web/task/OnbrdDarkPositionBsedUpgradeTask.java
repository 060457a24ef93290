/*
 * Runs once as a scheduled upgrade. It loads every onboarding bill that has enrollstatus HAS_ONBRD
 * and an apositiontype of "0" or "2". For each bill that has a dark position, it sends the
 * dark-position id and the bill's effectdate to the hbpm IDarkPostionService. It then disables its
 * own job and schedule so the upgrade does not repeat.
 */
package kd.hr.hom.formplugin.web.task;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

public class OnbrdDarkPositionBsedUpgradeTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(OnbrdDarkPositionBsedUpgradeTask.class);
    /**
     * Keys used in every per-bill map in the list sent to darkPosFromEmployedDataUpgrade.
     */
    private static final String PARAM_DARKPOSID = "darkposid";
    private static final String PARAM_BSED = "bsed";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long startTime = System.currentTimeMillis();
        LOG.info("数据升级任务 开始执行:");
        this.executeUpgrade(map);
        // Runs only when executeUpgrade returns without throwing, so a failed run leaves the job
        // and schedule enabled for the next trigger.
        this.disableTask();
        LOG.info("数据升级任务: 执行完，共耗时 {} 毫秒", (System.currentTimeMillis() - startTime));
    }

    private void executeUpgrade(Map<String, Object> map) {
        QFilter apositiontypeQf = new QFilter("apositiontype", "in", new String[]{"0", "2"});
        QFilter enrollstatusQf = new QFilter("enrollstatus", "=", OnbrdStatusEnum.HAS_ONBRD.getValue());
        DynamicObject[] onbrdBills = OnbrdBillRepository.findOnbrdBills("id,apositiontype,effectdate,darkposition,enrollstatus", new QFilter[]{apositiontypeQf, enrollstatusQf});
        if (onbrdBills.length > 0){
            // Bills with a null darkposition are dropped. Two bills sharing one dark position each
            // add their own map, and a null effectdate is passed on as null.
            List<Map<String,Object>> darkPositionIdToBsedMapList =  Arrays.asList(onbrdBills).stream()
                    .filter(dynamicObject -> dynamicObject.get("darkposition")!=null)
                    .map(onbrdBill -> {
                        Map<String,Object> darkPositionIdToBsedMap = Maps.newHashMap();
                        darkPositionIdToBsedMap.put(PARAM_DARKPOSID,onbrdBill.getLong("darkposition.id"));
                        darkPositionIdToBsedMap.put(PARAM_BSED,onbrdBill.getDate("effectdate"));
                        return darkPositionIdToBsedMap;})
                    .collect(Collectors.toList());
            // The list is empty when every loaded bill lacked a dark position, and then the remote
            // call is skipped.
            if (!CollectionUtils.isEmpty(darkPositionIdToBsedMapList)){
                HRMServiceHelper.invokeHRMPService("hbpm", "IDarkPostionService", "darkPosFromEmployedDataUpgrade", new Object[]{darkPositionIdToBsedMapList});
            }
        }
    }

    private void disableTask() {
        ScheduleManager scheduleManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("3TW4EGVMEFHP");
        scheduleManager.disableSchedule("3TW4HYRMC=UP");
    }

}
