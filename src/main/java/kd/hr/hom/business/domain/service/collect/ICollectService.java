package kd.hr.hom.business.domain.service.collect;

import java.util.List;

/**
 * 信息采集领域服务
 */
public interface ICollectService {

    /**
     * 工作台范围内某入职状态、且信息采集处于某状态的入职单 id
     */
    List<Long> workTableCollectOnbIds(String onbrdStatus, String collectStatus, List<Long> adminOrgIds, List<Long> hrbuIds);
}
