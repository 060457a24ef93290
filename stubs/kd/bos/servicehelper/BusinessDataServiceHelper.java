// Stand-in for the low-code platform's business data helper over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        // selectProperties is ignored here, so the whole stored object comes back, whereas the
        // platform loads only the named properties.
        return Store.loadOne(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.loadOne(entityName, pk);
    }
}
