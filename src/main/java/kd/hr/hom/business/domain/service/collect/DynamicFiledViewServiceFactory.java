/*
 * Maps a property type name to a strategy that registers a matching field on a dynamic entity
 * type, copying details from a source property when its class fits. Basedata, multi-basedata and
 * combo each have a dedicated strategy, and four value types share a simple typed registration.
 * Any other type name falls back to an Object-typed simple property.
 */
package kd.hr.hom.business.domain.service.collect;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * 动态页面字段服务工厂：按属性类型名（BasedataProp、ComboProp、LongProp 等）取字段服务
 */
public class DynamicFiledViewServiceFactory {

    /** 基础资料：引用属性及其 id 属性（<属性名>_id） */
    private static final IDynamicFiledViewService BASEDATA = (type, name, source, sourceKey, field) -> {
        // A null source leaves the display name null, and a source of any other property class
        // leaves the base entity id null.
        BasedataProp prop = new BasedataProp();
        prop.setName(name);
        prop.setDisplayName(source == null ? null : source.getDisplayName());
        prop.setBaseEntityId(source instanceof BasedataProp ? ((BasedataProp) source).getBaseEntityId() : null);
        type.addProperty(prop);
        // Registers a companion Long property; for example, field gender also gets gender_id to
        // hold the referenced id.
        type.registerSimpleProperty(new DynamicSimpleProperty(name + "_id", Long.class, null));
    };

    /** 多选基础资料 */
    private static final IDynamicFiledViewService MUL_BASEDATA = (type, name, source, sourceKey, field) -> {
        MulBasedataProp prop = new MulBasedataProp();
        prop.setName(name);
        // Unlike BASEDATA, no display name and no _id companion are set.
        prop.setBaseEntityId(source instanceof MulBasedataProp ? ((MulBasedataProp) source).getBaseEntityId() : null);
        type.addProperty(prop);
    };

    /** 下拉列表：带来源字段的选项 */
    private static final IDynamicFiledViewService COMBO = (type, name, source, sourceKey, field) -> {
        ComboProp prop = new ComboProp();
        prop.setName(name);
        if (source instanceof ComboProp) {
            // Items are copied only from a ComboProp source.
            prop.getComboItems().addAll(((ComboProp) source).getComboItems());
        }
        // Registered as a simple property, unlike the basedata kinds, which go through
        // addProperty.
        type.registerSimpleProperty(prop);
    };

    private static final Map<String, IDynamicFiledViewService> SERVICES = ImmutableMap.<String, IDynamicFiledViewService>builder()
            .put("BasedataProp", BASEDATA)
            .put("MulBasedataProp", MUL_BASEDATA)
            .put("ComboProp", COMBO)
            .put("LongProp", simple(Long.class))
            .put("DateProp", simple(Date.class))
            .put("BooleanProp", simple(Boolean.class))
            .put("DecimalProp", simple(BigDecimal.class))
            .build();

    private DynamicFiledViewServiceFactory() {
    }

    /**
     * 属性类型的字段服务；其他类型按文本等简单值注册
     */
    public static IDynamicFiledViewService getDynamicFiledViewService(String propType) {
        // Keys match exactly, so "TextProp" and "longprop" both fall back to simple(Object.class)
        // and register the name with Object values.
        return SERVICES.getOrDefault(propType, simple(Object.class));
    }

    private static IDynamicFiledViewService simple(Class<?> valueType) {
        // For example, simple(Date.class) applied to field startdate registers startdate as a
        // Date-valued simple property.
        return (type, name, source, sourceKey, field) -> type.registerSimpleProperty(new DynamicSimpleProperty(name, valueType, null));
    }
}
