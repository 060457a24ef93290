// Stand-in for the low-code platform's scheduled-task base: the driver calls execute.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
