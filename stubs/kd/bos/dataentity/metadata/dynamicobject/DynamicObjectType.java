// Stand-in for the low-code platform: a dynamic entity type, named by its entity number.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(IDataEntityProperty property) {
        if (!properties.containsKey(property.getName())) {
            properties.add(property);
        }
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
    }

    public void registerCollectionProperty(DynamicCollectionProperty property) {
        addProperty(property);
    }
}
