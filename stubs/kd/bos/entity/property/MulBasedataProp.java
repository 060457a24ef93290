// Stand-in for the low-code platform: a multi-basedata field of an entity (its value is a
// MulBasedataDynamicObjectCollection), with the basedata entity it refers to.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
