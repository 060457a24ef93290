// Stand-in for the low-code platform's data mutex: real in-memory locks, one per (entity, object
// id, operation), each held by the user who required it; the holder may require it again, another
// user's require fails and another user's release leaves it held.
package kd.bos.mutex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DataMutex {
    private static final Map<String, Long> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    public boolean require(String entityKey, String dataId, String operationKey) {
        Long user = RequestContext.get().getCurrUserId();
        return user.equals(LOCKS.computeIfAbsent(entityKey + "/" + dataId + "/" + operationKey, k -> user));
    }

    public boolean release(String entityKey, String dataId, String operationKey) {
        return LOCKS.remove(entityKey + "/" + dataId + "/" + operationKey, RequestContext.get().getCurrUserId());
    }

    public boolean isLocked(String entityKey, String dataId, String operationKey) {
        return LOCKS.containsKey(entityKey + "/" + dataId + "/" + operationKey);
    }

    /** Drops every lock (the driver's reset). */
    public static void clear() {
        LOCKS.clear();
    }
}
