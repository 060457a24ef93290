package kd.hr.hom.business.application.hrcs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职对接协作服务（hrcs）
 */
public interface IHomToHrcsAppService {

    /**
     * Resolved through ServiceFactory. In HomToHrcsAppServiceImpl, transfer and assign replace the
     * handlers rather than adding to them. Each transfer, assign or consent writes one record per
     * changed activity instance.
     */
    static IHomToHrcsAppService getInstance() {
        return ServiceFactory.getService(IHomToHrcsAppService.class);
    }

    /**
     * 终止入职单的协作任务，结果中 success 为 "true" 表示全部处理成功
     */
    Map<String, Object> terminateOrDeleteTask(List<Long> onbrdIds);

    /**
     * 协作活动转交：活动实例的处理人换为 userId，并记一条转交记录
     */
    void dealTransfer(List<Long> activityBodyIds, Long userId, String remark);

    /**
     * 待分配的协作活动批量分配：处理人为 userIds，任务状态改为处理中，并记一条分配记录
     */
    void batchAssignTask(List<Long> activityBodyIds, List<Long> userIds, String remark);

    /**
     * 协作活动实例（含处理人 handlers、活动 activity、任务状态 taskstatus）
     */
    DynamicObject getActivityInsById(String properties, long activityInsId);

    /**
     * 同意处理中的协作任务：任务状态改为已完成，记下处理时间和一条同意记录
     */
    void consentTask(List<Long> activityBodyIds);

    /**
     * 入职单工作流对应的协作活动方案：success（Boolean）为 true 时 data 为活动方案（含分录 actschemeentry），
     * 否则 message 为原因
     */
    Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject onbrdBill, String properties);
}
