// Stand-in for the low-code platform: the type of a main entity, named by its entity number.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = getProperties().get(name);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }
}
