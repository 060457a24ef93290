// Stand-in for the low-code platform: the value of a multi-basedata field, one row per referenced
// object (fbasedataid, fbasedataid_id).
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    @Override
    public DynamicObjectCollection newEmpty() {
        return new MulBasedataDynamicObjectCollection();
    }
}
