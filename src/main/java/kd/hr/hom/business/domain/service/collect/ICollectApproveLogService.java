package kd.hr.hom.business.domain.service.collect;

/**
 * 资料审批日志（hom_collectlog）
 */
public interface ICollectApproveLogService {

    /**
     * 记一条审批不通过的日志：审批人为当前用户，带不通过的原因
     */
    void approveFailCollectLog(long collectId, String remark);
}
