// Stand-in for the low-code platform: a property whose value is a collection of rows (an entry) of
// its item type.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
