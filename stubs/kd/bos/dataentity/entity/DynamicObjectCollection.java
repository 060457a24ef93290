// Stand-in for the low-code platform: a list of data objects (an entry or a query result).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType itemType;
    private transient DynamicObject parent;

    public DynamicObjectCollection() {
        this(new DynamicObjectType(""), null);
    }

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent, Collection<DynamicObject> items) {
        this(itemType, parent);
        addAll(items);
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    /** An empty collection of the same kind, for copies. */
    public DynamicObjectCollection newEmpty() {
        return new DynamicObjectCollection(itemType, parent);
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }
}
