package kd.hr.hom.business.domain.service.collect;

import java.util.List;

/**
 * 信息采集中各信息组的完成状态（hom_collect 分录 infogroupentry：infogroup、groupstatus）
 */
public interface ICollectGroupStatusService {

    /**
     * 信息采集的这些信息组标记为已完成
     */
    void completeCollectGroup(List<Long> infoGroupIds, long collectId);
}
