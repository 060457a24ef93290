// Stand-in for the low-code platform's service factory: one instance of each platform service.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** Drops every service's state (the driver's reset, for tests). */
    public static void reset() {
        SERVICES.clear();
    }

    public static Object getService(Class<?> type) {
        return SERVICES.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no platform service " + t.getName(), e);
            }
        });
    }
}
