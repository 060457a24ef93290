/*
 * Provides static query and delete helpers for any candidate file entity the caller names,
 * creating a fresh HRBaseServiceHelper for that entity on every call. The private constructor
 * prevents instantiation.
 */
package kd.hr.hom.business.domain.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 候选人档案（hcf）附属数据（如教育证明 hcf_educertificate）的读写
 */
public class HcfRepository {

    private HcfRepository() {
    }

    /**
     * 查询档案附属数据
     */
    public static DynamicObject[] queryHcfAttachedData(String entityName, String properties, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).query(properties, filters);
    }

    /**
     * 按 id 删除档案附属数据
     */
    public static void deleteByIds(Set<Long> ids, String entityName) {
        // All ids go into a single in filter and are removed in one call.
        new HRBaseServiceHelper(entityName).deleteByFilter(new QFilter[]{new QFilter("id", "in", ids)});
    }
}
