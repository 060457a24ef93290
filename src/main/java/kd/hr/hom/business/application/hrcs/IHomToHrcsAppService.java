package kd.hr.hom.business.application.hrcs;

import java.util.List;
import java.util.Map;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职对接协作服务（hrcs）
 */
public interface IHomToHrcsAppService {

    static IHomToHrcsAppService getInstance() {
        return ServiceFactory.getService(IHomToHrcsAppService.class);
    }

    /**
     * 终止入职单的协作任务，结果中 success 为 "true" 表示全部处理成功
     */
    Map<String, Object> terminateOrDeleteTask(List<Long> onbrdIds);
}
