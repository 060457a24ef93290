// Stand-in for the low-code platform's data mutex: real in-memory locks, one per (entity, object
// id, operation); a second require of a held lock fails until it is released.
package kd.bos.mutex;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataMutex {
    private static final Set<String> LOCKS = ConcurrentHashMap.newKeySet();

    public static DataMutex create() {
        return new DataMutex();
    }

    public boolean require(String entityKey, String dataId, String operationKey) {
        return LOCKS.add(entityKey + "/" + dataId + "/" + operationKey);
    }

    public boolean release(String entityKey, String dataId, String operationKey) {
        return LOCKS.remove(entityKey + "/" + dataId + "/" + operationKey);
    }

    public boolean isLocked(String entityKey, String dataId, String operationKey) {
        return LOCKS.contains(entityKey + "/" + dataId + "/" + operationKey);
    }

    /** Drops every lock (the driver's reset). */
    public static void clear() {
        LOCKS.clear();
    }
}
