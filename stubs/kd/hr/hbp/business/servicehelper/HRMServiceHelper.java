// Stand-in for the low-code platform's micro-service calls: each called service of another HR
// application has a small working replacement in stubs/, registered here by app and service name,
// and the method is found by its name and argument count.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;
import kd.hr.hbpm.mservice.DarkPostionService;
import kd.hr.hpfs.mservice.PersonChgService;
import kd.hr.hrcs.mservice.HRCSActivityService;
import kd.hr.hrcs.mservice.HRCSBizDataPermissionService;

public class HRMServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put("hbpm/IDarkPostionService", new DarkPostionService());
        SERVICES.put("hpfs/IPersonChgService", new PersonChgService());
        SERVICES.put("hrcs/IHRCSBizDataPermissionService", new HRCSBizDataPermissionService());
        SERVICES.put("hrcs/IHRCSActivityService", new HRCSActivityService());
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new KDException("no service " + appId + "/" + serviceName);
        }
        int count = args == null ? 0 : args.length;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == count) {
                try {
                    return m.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(e.getCause().getMessage());
                } catch (IllegalAccessException e) {
                    throw new KDException(e.getMessage());
                }
            }
        }
        throw new KDException("no method " + serviceName + "." + methodName);
    }

    /** A service of an application of another cloud: found as the micro-services are, by app and service name. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return invokeHRMPService(appId, serviceName, methodName, args);
    }
}
