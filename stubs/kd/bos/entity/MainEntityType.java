// Stand-in for the low-code platform: the type of a main entity, named by its entity number.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType implements Cloneable {
    public MainEntityType(String name) {
        super(name);
    }

    /** A copy of the type with the same properties, to which a form may add its own. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName());
        getProperties().forEach(copy::addProperty);
        return copy;
    }

    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = getProperties().get(name);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }
}
