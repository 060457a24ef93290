// Stand-in for the low-code platform: a simple (scalar) property with its value type and default.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name);
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
