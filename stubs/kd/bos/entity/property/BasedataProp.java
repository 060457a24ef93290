// Stand-in for the low-code platform: a basedata (reference) field of an entity, with the basedata
// entity it refers to.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private String baseEntityId;

    /** The basedata entity the field refers to. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
