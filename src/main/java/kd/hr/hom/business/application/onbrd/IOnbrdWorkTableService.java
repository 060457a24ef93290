package kd.hr.hom.business.application.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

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

    /**
     * 工作台搜索框的过滤：任一搜索字段包含（exact 为 true 时等于）搜索文本；
     * containsEnded 为 false 时只查入职流程未结束（待发起、待入职）的入职单
     */
    QFilter getAllSearchFilter(List<String> fieldNames, String text, boolean exact, boolean containsEnded);

    /**
     * 符合过滤的入职单（id、name）
     */
    DynamicObject[] getDynamicObjects(QFilter filter);

    /**
     * 当前用户在入职单上的角色数据权限过滤（按行政组织）；有全部组织权限时返回 null
     */
    QFilter getDataPermissionFilter();
}
