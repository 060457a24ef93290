// Stand-in for the low-code platform: the properties of an entity type, in registration order.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty p : this) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
