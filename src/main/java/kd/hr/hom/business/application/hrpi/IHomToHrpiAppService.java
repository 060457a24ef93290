/*
 * Declares a filtered read of chosen fields from a person master data entity, returned as an
 * array; the implementation comes from ServiceFactory.
 */
package kd.hr.hom.business.application.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职对接人员主数据（hrpi）
 */
public interface IHomToHrpiAppService {

    static IHomToHrpiAppService getInstance() {
        return ServiceFactory.getService(IHomToHrpiAppService.class);
    }

    /**
     * 按条件读取人员主数据实体的指定字段
     */
    DynamicObject[] listFieldsFilterInfo(String properties, QFilter filter, String entityNumber);
}
