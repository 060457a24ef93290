package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * 动态页面字段服务：按来源字段的属性类型，在页面的运行时实体类型上注册信息组字段的属性
 */
public interface IDynamicFiledViewService {

    /**
     * 注册属性
     *
     * @param type      运行时实体类型（主实体或分录）
     * @param name      属性名，如 field<字段id>
     * @param source    来源页面上的字段属性，没有时为 null
     * @param sourceKey 来源字段标识
     * @param field     信息组字段
     */
    void registerDynamicProps(DynamicObjectType type, String name, IDataEntityProperty source, String sourceKey,
            InfoGroupEntity.InfoGroupField field);
}
