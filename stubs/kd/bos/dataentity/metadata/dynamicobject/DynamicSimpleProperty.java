// Stand-in for the low-code platform: a simple (scalar) property with its value type and default.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    private final Class<?> propertyType;
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name);
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
