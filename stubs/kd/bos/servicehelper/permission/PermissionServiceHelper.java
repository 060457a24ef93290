// Stand-in for the low-code platform's permission service: a user has every permission item on
// every form unless one was withdrawn.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
    private static final Set<String> WITHDRAWN = ConcurrentHashMap.newKeySet();

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return !WITHDRAWN.contains(userId + "/" + entityNum + "/" + permItemId);
    }

    /** Takes one permission item on one form from a user (for a test's own call). */
    public static void withdraw(long userId, String entityNum, String permItemId) {
        WITHDRAWN.add(userId + "/" + entityNum + "/" + permItemId);
    }

    /** Gives every permission back (the driver's reset). */
    public static void clear() {
        WITHDRAWN.clear();
    }
}
