// Stand-in for the low-code platform: an entry of an entity; its rows are of the entry's type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends DynamicCollectionProperty {
    private boolean dbIgnore;
    private int defaultRows;

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }
}
