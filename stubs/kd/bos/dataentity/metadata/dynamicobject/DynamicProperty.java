// Stand-in for the low-code platform: a named property of a dynamic entity type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private LocaleString displayName;

    public DynamicProperty() {
    }

    public DynamicProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
