package kd.hr.hom.business.application.onbrd;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.cache.HRPageCache;

/**
 * 入职工作台服务
 */
public interface IOnbrdWorkTableService {

    /**
     * 工作台范围内报到异常的待入职单 id；参数含 hrbuids、adminorgids 及异常原因 ExceptionCause
     */
    List<Long> getOnbsIdForTable(Map<String, Object> params, String type);

    /**
     * 工作台页面缓存中的组织过滤：hrbuids、adminorgids
     */
    Map<String, Object> getStringObjectMap(HRPageCache pageCache);
}
