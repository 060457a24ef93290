// Stand-in for the low-code platform's host: the one entry that tests, the README's example and
// anyone trying a job use. It sets the current user and runs scheduled tasks.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;

public final class Driver {
    private Driver() {
    }

    /** Empties the store and the platform services' state, and signs in the default user. */
    public static void reset() {
        Store.clear();
        ServiceFactory.reset();
        RequestContext.set(new RequestContext());
    }

    public static void setUser(long userId, String userName) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setUserName(userName);
    }

    /** Runs a scheduled task as the schedule would, with the current request context. */
    public static void runTask(Class<? extends AbstractTask> taskClass, Map<String, Object> params) {
        try {
            taskClass.getDeclaredConstructor().newInstance().execute(RequestContext.get(), params == null ? new HashMap<>() : params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ScheduleManager scheduleManager() {
        return (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
    }
}
